/*
 * Plays a video full screen in a WebView that loads the YouTube embed page for a video id. The
 * start time and autoplay flag given to createIntent become query parameters on that page.
 */
package com.belrarix.newsApp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.belrarix.newsApp.video.VideoEmbeddedLayout;

/**
 * Reproduce a pantalla completa un vídeo de YouTube con su página embed en un WebView.
 */
public class YoutubeFullscreenActivity extends AppCompatActivity {

	private static final String EXTRA_VIDEO_ID = "videoId";
	private static final String EXTRA_START_MILLIS = "startMillis";
	private static final String EXTRA_AUTOPLAY = "autoplay";

	/**
	 * @param startMillis instante de inicio en milisegundos
	 * @param autoplay si empieza a reproducirse sin pulsar
	 */
	public static Intent createIntent(Context context, String videoId, int startMillis, boolean autoplay) {
		Intent intent = new Intent(context, YoutubeFullscreenActivity.class);
		intent.putExtra(EXTRA_VIDEO_ID, videoId);
		intent.putExtra(EXTRA_START_MILLIS, startMillis);
		intent.putExtra(EXTRA_AUTOPLAY, autoplay);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fullscreen window and the hidden action bar leave the whole screen to the player.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (getSupportActionBar() != null)
			getSupportActionBar().hide();

		Intent intent = getIntent();
		boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
		WebView web = new WebView(this);
		// JavaScript is turned on because the embed player runs as a script.
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebChromeClient(new WebChromeClient());
		setContentView(web);
		// start is in whole seconds and integer division truncates, so 95500 ms gives start=95 and
		// anything under 1000 ms gives 0; autoplay becomes 1 or 0.
		web.loadUrl(VideoEmbeddedLayout.EMBED_URL + intent.getStringExtra(EXTRA_VIDEO_ID)
				+ "?autoplay=" + (autoplay ? 1 : 0)
				+ "&start=" + intent.getIntExtra(EXTRA_START_MILLIS, 0) / 1000);
	}
}
