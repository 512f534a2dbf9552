package com.belrarix.newsApp.utils;

import org.apache.commons.lang3.StringEscapeUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlUtils {

	private static final Pattern IMG_SRC = Pattern.compile("<img\\b[^>]*?\\bsrc\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

	// Texto sin etiquetas HTML y con las entidades resueltas
	public static String removeHTMLFromString(String html) {
		return StringEscapeUtils.unescapeHtml4(html.replaceAll("<[^>]*>", ""));
	}

	// src de la primera imagen del HTML, o null si no tiene
	public static String extractImage(String html) {
		Matcher m = IMG_SRC.matcher(html);
		return m.find() ? m.group(1) : null;
	}

	public static String removeImgTags(String html) {
		return html.replaceAll("(?i)<img[^>]*>", "");
	}
}
