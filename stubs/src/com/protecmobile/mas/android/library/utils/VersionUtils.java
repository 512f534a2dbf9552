// Stand-in for the outside MAS metrics library (com.protecmobile.mas), which no registry serves: called members only.
package com.protecmobile.mas.android.library.utils;

import android.os.Build;

public class VersionUtils {

	public static boolean isHoneycombOrHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isBeforeJellyBean() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
	}
}
