package com.belrarix.newsApp.UIUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Screen and device size helpers, all measured in pixels.
 */
public class DeviceUtils 
{
	public static final String TAG = DeviceUtils.class.getSimpleName();
	
	/**
	 * Devuelve el alto de la pantalla
	 * @param context El contexto de la aplicación.
	 * @return El alto de la pantalla
	 */
	public static int getScreenHeight(Context context)
	{
		DisplayMetrics d = context.getResources().getDisplayMetrics();
		return d.heightPixels;
	}
	
	/**
	 * Devuelve el ancho de la pantalla
	 * @param context El contexto de la aplicación.
	 * @return el ancho de la pnatalla
	 */
	public static int getScreenWidth(Context context)
	{
		DisplayMetrics d = context.getResources().getDisplayMetrics();
		return d.widthPixels;
	}
	
	/**
	 * Devuelve el ancho del TABLET/FONE en el que se ejecuta la app
	 * @param context El contexto de la aplicación.
	 * @return el ancho del TABLET/FONE en el que se ejecuta la app
	 */
	@SuppressLint("NewApi")
	public static int getDeviceWidth(Context context)
	{
		Point size = new Point();
		WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		// On this branch, Display.getSize fills the Point. @SuppressLint keeps lint from flagging
		// that newer call, and older releases use the deprecated getWidth.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			w.getDefaultDisplay().getSize(size);
			return size.x;
		}
		
		Display d = w.getDefaultDisplay();
		return d.getWidth();
	}
}
