/*
 * Tells whether the device's API level is below Honeycomb.
 */
package com.belrarix.newsApp.utils;

import android.os.Build;

public class VersionUtils {

	public static boolean isBeforeHoneycomb() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	}
}
