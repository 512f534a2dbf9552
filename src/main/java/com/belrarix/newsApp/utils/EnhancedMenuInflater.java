package com.belrarix.newsApp.utils;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.belrarix.newsApp.R;

public class EnhancedMenuInflater {

	// Infla el menú del detalle; con showAll todas sus opciones quedan a la vista (barra inferior)
	public static void inflate(MenuInflater inflater, Menu menu, boolean showAll) {
		inflater.inflate(R.menu.news_detail, menu);
		if (showAll) {
			for (int i = 0; i < menu.size(); i++) {
				menu.getItem(i).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}
	}
}
