/*
 * Hosts a WebViewFragment for the URL returned by getUrl, which reaches the fragment as the
 * web_url argument; subclasses can read the URL from another extra.
 */
package com.belrarix.newsApp.activity;

import android.os.Bundle;

import com.belrarix.newsApp.activity.ga.GASherlockFragmentActivity;
import com.belrarix.newsApp.fragment.WebViewFragment;

/**
 * Muestra en un WebViewFragment la página del extra web_url (enlaces pulsados en una noticia).
 */
public class WebViewActivity extends GASherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the fragment manager restores the fragment, so adding it again would
		// stack a second copy.
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			args.putString("web_url", getUrl());
			WebViewFragment f = new WebViewFragment();
			f.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		}
	}

	protected String getUrl() {
		return getIntent().getStringExtra("web_url");
	}
}
