package com.belrarix.newsApp.utils;

import android.os.Build;

public class VersionUtils {

	public static boolean isBeforeHoneycomb() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isHoneycombOrHigher() {
		return !isBeforeHoneycomb();
	}

	public static boolean isBeforeJellyBean() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
	}
}
