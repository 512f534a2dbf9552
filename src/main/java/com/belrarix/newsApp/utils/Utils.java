package com.belrarix.newsApp.utils;

import com.belrarix.newsApp.newsApp;

import java.io.File;
import java.text.SimpleDateFormat;

public class Utils {

	// Entero del texto, o el valor por defecto si no es un número
	public static int parseIntWithDefaultValue(String value, int defaultValue) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	// Milisegundos de la fecha en el formato dado, o el valor por defecto si no se puede leer
	public static long parseDateWithDefaultValue(String date, long defaultValue, SimpleDateFormat format) {
		try {
			return format.parse(date).getTime();
		} catch (Exception e) {
			return defaultValue;
		}
	}

	// Carpeta externa de la aplicación terminada en "/" (la caché de imágenes está en images/), o null
	public static String getExternalAppPath() {
		File dir = newsApp.getInstance().getExternalFilesDir(null);
		return dir == null ? null : dir.getAbsolutePath() + "/";
	}

	public static boolean isConnected() {
		return NetworkUtils.haveNetworkConnection(newsApp.getInstance());
	}
}
