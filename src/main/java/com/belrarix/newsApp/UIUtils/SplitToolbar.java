package com.belrarix.newsApp.UIUtils;

import android.content.Context;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Barra inferior del detalle: el menú ocupa todo el ancho y reparte sus opciones por igual.
 */
public class SplitToolbar extends Toolbar
{
	public SplitToolbar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params)
	{
		if (child instanceof ActionMenuView)
		{
			params.width = LayoutParams.MATCH_PARENT;
		}
		super.addView(child, params);
	}
}
