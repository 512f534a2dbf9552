package com.belrarix.newsApp.utils;

import com.belrarix.newsApp.ConfigManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class URLUtils {

	// Id del vídeo de YouTube de la URL (grupo 1 de la regex_url configurada), o null
	public static String getYoutubeId(String url) {
		String regex = ConfigManager.getRegexUrlForName("youtube");
		if (url == null || regex == null) return null;
		Matcher m = Pattern.compile(regex).matcher(url);
		return m.find() ? m.group(1) : null;
	}

	// Nombre del archivo de la URL (último segmento de la ruta, sin parámetros), o null
	public static String getFileFromURL(String url) {
		if (url == null) return null;
		String path = url.replaceFirst("[?#].*$", "");
		String file = path.substring(path.lastIndexOf('/') + 1);
		return file.isEmpty() ? null : file;
	}
}
