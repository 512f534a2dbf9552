package com.belrarix.newsApp.utils;

import android.content.Context;

/**
 * Recursos de la aplicación buscados por nombre (los nombres vienen de config.plist).
 */
public class ResourcesUtils {

	// Id del drawable con ese nombre, o 0 si el nombre está vacío o no existe
	public static int getResourceId(Context context, String name) {
		if (name == null || name.isEmpty())
			return 0;
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	// Color del recurso como texto "#RRGGBB", sin el canal alfa (para el HTML)
	public static String getColorNoAlpha(Context context, int colorId) {
		return String.format("#%06X", 0xFFFFFF & context.getResources().getColor(colorId));
	}
}
