/*
 * Downloads an image over HTTP, writes bitmaps to disk as PNG and makes centred square thumbnails.
 * Each helper is static and stateless.
 */
package com.belrarix.newsApp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {

	// Descarga la imagen; null si el servidor no responde 200 o no es una imagen
	public static Bitmap downloadBitmap(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Any status other than 200 gives null, and the outer finally still disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			InputStream is = conn.getInputStream();
			try {
				// decodeStream returns null when the bytes are not a decodable image.
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	public static void saveBitmapToFile(File file, Bitmap bmp) throws FileNotFoundException {
		// Creates any missing parent folders first; folders that already exist are left as they
		// are.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			org.apache.commons.io.IOUtils.closeQuietly(out);
		}
	}

	// Recorte cuadrado centrado (miniatura)
	public static Bitmap cropBitmap(Bitmap src) {
		int size = Math.min(src.getWidth(), src.getHeight());
		// Example: a 300x200 bitmap gives size 200, x offset (300-200)/2 = 50 and y offset 0, the
		// middle 200x200 square.
		return Bitmap.createBitmap(src, (src.getWidth() - size) / 2, (src.getHeight() - size) / 2, size, size);
	}
}
