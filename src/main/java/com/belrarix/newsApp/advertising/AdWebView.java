package com.belrarix.newsApp.advertising;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Banner de publicidad de tipo HTML: un WebView a todo el ancho, del alto indicado en dp, que carga
 * la página del anuncio.
 */
public class AdWebView extends WebView {

	private final String mUrl;

	public AdWebView(Context context, int alturaEnDp, String url) {
		super(context);
		mUrl = url;
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, alturaEnDp,
				context.getResources().getDisplayMetrics());
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
	}

	public void loadAd() {
		loadUrl(mUrl);
	}
}
