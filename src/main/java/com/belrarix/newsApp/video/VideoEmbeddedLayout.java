package com.belrarix.newsApp.video;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Vídeo de YouTube incrustado en el artículo: la página embed de YouTube dentro de un WebView.
 */
public class VideoEmbeddedLayout extends FrameLayout {

	public static final String EMBED_URL = "https://www.youtube.com/embed/";

	private WebView mWebView;

	public VideoEmbeddedLayout(Context context) {
		super(context);
		mWebView = new WebView(context);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient());
		addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void loadVideo(String videoId) {
		mWebView.loadUrl(EMBED_URL + videoId);
	}
}
