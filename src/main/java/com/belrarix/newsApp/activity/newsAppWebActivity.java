package com.belrarix.newsApp.activity;

/**
 * Muestra la noticia en su web: la página del extra URL.
 */
public class newsAppWebActivity extends WebViewActivity {

	@Override
	protected String getUrl() {
		return getIntent().getStringExtra("URL");
	}
}
