/*
 * A named section of the lateral menu that is itself the list of its rows, with a name and
 * editable flag fixed at construction and an optional header look stored as drawable names and
 * colour strings.
 */
package com.belrarix.newsApp.lateralMenu;

import java.util.ArrayList;

/**
 * Sección del menú lateral: la cabecera (nombre, botón de edición, colores e imágenes) y sus
 * elementos.
 */
public class LateralMenuItemList extends ArrayList<LateralMenuItem> {

	// Imágenes generales de las cabeceras (config side_menu)
	public static String sideMenuGeneralBgDrawable;
	public static String sideMenuGeneralDividerDrawable;

	/**
	 * Name and editable flag are final, so changing either means building a new list;
	 * LateralMenuModel.replaceList finds the section to swap by this name.
	 */
	private final String mName;
	private final boolean mEditable;

	/**
	 * The header look fields stay null until set, and unlike LateralMenuItem there are no Id
	 * resolvers here, so callers resolve the names themselves.
	 */
	private String mHeaderBackgroundDrawable;
	private String mHeaderBackgroundColor;
	private String mHeaderDividerDrawable;
	private String mHeaderDividerColor;
	private String mHeaderLabelColor;

	public LateralMenuItemList(String name, boolean editable) {
		mName = name;
		mEditable = editable;
	}

	public String getName() { return mName; }
	public boolean isEditable() { return mEditable; }

	public String getHeaderBackgroundDrawable() { return mHeaderBackgroundDrawable; }
	public void setHeaderBackgroundDrawable(String name) { mHeaderBackgroundDrawable = name; }
	public String getHeaderBackgroundColor() { return mHeaderBackgroundColor; }
	public void setHeaderBackgroundColor(String color) { mHeaderBackgroundColor = color; }
	public String getHeaderDividerDrawable() { return mHeaderDividerDrawable; }
	public void setHeaderDividerDrawable(String name) { mHeaderDividerDrawable = name; }
	public String getHeaderDividerColor() { return mHeaderDividerColor; }
	public void setHeaderDividerColor(String color) { mHeaderDividerColor = color; }
	public String getHeaderLabelColor() { return mHeaderLabelColor; }
	public void setHeaderLabelColor(String color) { mHeaderLabelColor = color; }
}
