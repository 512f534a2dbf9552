/*
 * Keeps the state and look of one lateral menu row: selected and indented flags, left and right
 * icon names, and background, label and divider settings for the on and off states. A subclass
 * only has to supply getName. The ...Id(Context) methods resolve a stored drawable name through
 * ResourcesUtils each time they are called, so names can be set without a Context. The static
 * general fields belong to the class and are shared by all rows.
 */
package com.belrarix.newsApp.lateralMenu;

import android.content.Context;

import com.belrarix.newsApp.utils.ResourcesUtils;

/**
 * Fila del menú lateral. Su aspecto (fondos, colores, divisores e iconos, encendido y apagado) se
 * guarda como nombres de drawable y colores en texto; los ...Id(Context) resuelven los nombres.
 */
public abstract class LateralMenuItem {

	// Imágenes generales de las filas (config side_menu), cuando la fila no trae las suyas
	public static String sideMenuGeneralBgDrawableOn;
	public static String sideMenuGeneralBgDrawableOff;
	public static String sideMenuGeneralDividerDrawableOn;
	public static String sideMenuGeneralDividerDrawableOff;
	/**
	 * The OnTop divider is a third variant stored next to on and off; this class never chooses
	 * between them, the caller does.
	 */
	public static String sideMenuGeneralDividerDrawableOnTop;

	/**
	 * setSelected only stores the flag; nothing here redraws the row, so the view must be
	 * refreshed separately.
	 */
	private boolean mSelected;
	/**
	 * Indentation is likewise just a stored flag that this class never applies to a view.
	 */
	private boolean mNameIndented;

	private String mOnDrawableLeftName;
	private String mOffDrawableLeftName;
	private String mOnDrawableRightName;
	private String mOffDrawableRightName;

	/**
	 * Background, label and divider looks are held as drawable names or colour strings, all null
	 * until set; only drawable names get Id resolvers, while colours come back as raw text for the
	 * caller to parse.
	 */
	private String mBgDrawableOn;
	private String mBgDrawableOff;
	private String mBgColorOn;
	private String mBgColorOff;
	private String mLabelColorOn;
	private String mLabelColorOff;
	private String mDividerDrawableOn;
	private String mDividerDrawableOff;
	private String mDividerDrawableOnTop;
	private String mDividerColorOn;
	private String mDividerColorOff;
	private String mDividerColorOnTop;

	/**
	 * The only abstract member, so it is all a subclass must implement.
	 */
	public abstract String getName();

	public boolean isSelected() { return mSelected; }
	public void setSelected(boolean selected) { mSelected = selected; }
	public boolean isNameIndented() { return mNameIndented; }
	public void setNameIndented(boolean indented) { mNameIndented = indented; }

	public String getOnDrawableLeftName() { return mOnDrawableLeftName; }
	public void setOnDrawableLeftName(String name) { mOnDrawableLeftName = name; }
	public String getOffDrawableLeftName() { return mOffDrawableLeftName; }
	public void setOffDrawableLeftName(String name) { mOffDrawableLeftName = name; }
	public String getOnDrawableRightName() { return mOnDrawableRightName; }
	public void setOnDrawableRightName(String name) { mOnDrawableRightName = name; }
	public String getOffDrawableRightName() { return mOffDrawableRightName; }
	public void setOffDrawableRightName(String name) { mOffDrawableRightName = name; }

	/**
	 * These four resolve through the name getters, not the fields, so a subclass that overrides a
	 * name getter also changes the resolved id.
	 */
	public int getOnDrawableLeftId(Context ctx) { return ResourcesUtils.getResourceId(ctx, getOnDrawableLeftName()); }
	public int getOffDrawableLeftId(Context ctx) { return ResourcesUtils.getResourceId(ctx, getOffDrawableLeftName()); }
	public int getOnDrawableRightId(Context ctx) { return ResourcesUtils.getResourceId(ctx, getOnDrawableRightName()); }
	public int getOffDrawableRightId(Context ctx) { return ResourcesUtils.getResourceId(ctx, getOffDrawableRightName()); }

	public String getBgDrawableOn() { return mBgDrawableOn; }
	public void setBgDrawableOn(String name) { mBgDrawableOn = name; }
	/**
	 * Unlike the icon resolvers, this reads the field directly, so overriding getBgDrawableOn
	 * leaves the resolved id unchanged.
	 */
	public int getBgDrawableOnId(Context ctx) { return ResourcesUtils.getResourceId(ctx, mBgDrawableOn); }
	public String getBgDrawableOff() { return mBgDrawableOff; }
	public void setBgDrawableOff(String name) { mBgDrawableOff = name; }
	public int getBgDrawableOffId(Context ctx) { return ResourcesUtils.getResourceId(ctx, mBgDrawableOff); }

	public String getBgColorOn() { return mBgColorOn; }
	public void setBgColorOn(String color) { mBgColorOn = color; }
	public String getBgColorOff() { return mBgColorOff; }
	public void setBgColorOff(String color) { mBgColorOff = color; }
	public String getLabelColorOn() { return mLabelColorOn; }
	public void setLabelColorOn(String color) { mLabelColorOn = color; }
	public String getLabelColorOff() { return mLabelColorOff; }
	public void setLabelColorOff(String color) { mLabelColorOff = color; }

	public String getDividerDrawableOn() { return mDividerDrawableOn; }
	public void setDividerDrawableOn(String name) { mDividerDrawableOn = name; }
	/**
	 * Like the background resolvers, the divider ones pass the field as stored, null included when
	 * no divider name was set.
	 */
	public int getDividerDrawableOnId(Context ctx) { return ResourcesUtils.getResourceId(ctx, mDividerDrawableOn); }
	public String getDividerDrawableOff() { return mDividerDrawableOff; }
	public void setDividerDrawableOff(String name) { mDividerDrawableOff = name; }
	public int getDividerDrawableOffId(Context ctx) { return ResourcesUtils.getResourceId(ctx, mDividerDrawableOff); }
	public String getDividerDrawableOnTop() { return mDividerDrawableOnTop; }
	public void setDividerDrawableOnTop(String name) { mDividerDrawableOnTop = name; }
	public int getDividerDrawableOnTopId(Context ctx) { return ResourcesUtils.getResourceId(ctx, mDividerDrawableOnTop); }

	public String getDividerColorOn() { return mDividerColorOn; }
	public void setDividerColorOn(String color) { mDividerColorOn = color; }
	public String getDividerColorOff() { return mDividerColorOff; }
	public void setDividerColorOff(String color) { mDividerColorOff = color; }
	public String getDividerColorOnTop() { return mDividerColorOnTop; }
	public void setDividerColorOnTop(String color) { mDividerColorOnTop = color; }
}
