package com.belrarix.newsApp.utils;

import android.content.Context;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

public class IOUtils {

	// Copia el archivo o la carpeta de assets "path" (con todo su contenido) dentro de destDir
	public static void copyAssetFileOrDir(Context context, String path, String destDir) {
		try {
			String[] children = context.getAssets().list(path);
			if (children == null || children.length == 0) {
				FileUtils.copyInputStreamToFile(context.getAssets().open(path), new File(destDir, path));
			} else {
				new File(destDir, path).mkdirs();
				for (String child : children) {
					copyAssetFileOrDir(context, path + "/" + child, destDir);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
