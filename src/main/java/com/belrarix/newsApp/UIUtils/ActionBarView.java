package com.belrarix.newsApp.UIUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.belrarix.newsApp.R;

/**
 * Vista personalizada de la barra de acciones: contiene el logo (action_bar_layout_logo), que las
 * actividades centran en updateActionBar.
 */
public class ActionBarView extends RelativeLayout {

	public ActionBarView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.action_bar_layout, this, true);
	}
}
