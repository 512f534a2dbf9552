/*
 * Builds state-dependent backgrounds and text colours from colour strings or colour resources.
 * Both kinds use the same three shared state sets, checked in the order pressed, selected, normal.
 */
package com.belrarix.newsApp.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Fondos y colores de texto con estados (pulsado, seleccionado) construidos desde colores.
 */
public class DrawableUtils {

	/**
	 * State lists pick the first entry whose states match the view. NORMAL is empty, so it matches
	 * every view and must stay last, or it would hide the pressed and selected colours.
	 */
	private static final int[] PRESSED = { android.R.attr.state_pressed };
	private static final int[] SELECTED = { android.R.attr.state_selected };
	private static final int[] NORMAL = {};

	// Colores en texto "#RRGGBB" o "#AARRGGBB"
	public static Drawable buildSelectorWithColorStrings(Context context, String normal, String pressed, String selected) {
		StateListDrawable selector = new StateListDrawable();
		selector.addState(PRESSED, new ColorDrawable(Color.parseColor(pressed)));
		selector.addState(SELECTED, new ColorDrawable(Color.parseColor(selected)));
		// Color.parseColor throws IllegalArgumentException on text it cannot read, so one bad
		// string fails the whole selector.
		selector.addState(NORMAL, new ColorDrawable(Color.parseColor(normal)));
		return selector;
	}

	public static ColorStateList buildColorStateListFromStrings(String normal, String pressed) {
		return buildColorStateList(Color.parseColor(normal), Color.parseColor(pressed));
	}

	public static ColorStateList buildColorStateListFromResources(Context context, int normalId, int pressedId) {
		return buildColorStateList(context.getResources().getColor(normalId), context.getResources().getColor(pressedId));
	}

	private static ColorStateList buildColorStateList(int normal, int pressed) {
		// Selected views reuse the pressed colour; for example, normal black and pressed red make
		// both pressed and selected text red.
		return new ColorStateList(new int[][] { PRESSED, SELECTED, NORMAL }, new int[] { pressed, pressed, normal });
	}
}
