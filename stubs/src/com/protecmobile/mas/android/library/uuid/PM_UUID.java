// Stand-in for the outside MAS metrics library (com.protecmobile.mas), which no registry serves: called members only.
package com.protecmobile.mas.android.library.uuid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** The install's identifier: made once and kept in the app's preferences. */
public class PM_UUID {

	private static final String KEY = "pm_uuid";

	public static void init(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("PM_UUID", Context.MODE_PRIVATE);
		if (!prefs.contains(KEY))
			prefs.edit().putString(KEY, UUID.randomUUID().toString()).apply();
	}
}
