package com.belrarix.newsApp.utils;

import java.text.Normalizer;

public class StringUtils {

	public static String removeInitialSpaces(String s) {
		return s.replaceFirst("^[\\s\\u00A0]+", "");
	}

	public static String removeFinalSpaces(String s) {
		return s.replaceFirst("[\\s\\u00A0]+$", "");
	}

	public static String removeInitialAndFinalSpaces(String s) {
		return removeFinalSpaces(removeInitialSpaces(s));
	}

	public static String capitalizeFirstLetter(String s) {
		if (s == null || s.isEmpty()) return s;
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}

	// Texto en ASCII sin acentos, en minúsculas y con "_" en lugar de cualquier otro carácter
	// (nombre de clase CSS): "Última Hora" da "ultima_hora".
	public static String transliterate(String s) {
		if (s == null) return "";
		String ascii = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		return ascii.toLowerCase().replaceAll("[^a-z0-9_-]", "_");
	}
}
