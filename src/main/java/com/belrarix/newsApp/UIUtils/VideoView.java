/*
 * Wraps the prepared callback to keep the MediaPlayer and hand it the seek listener, so a seek
 * listener set before or after preparation reaches the same player.
 */
package com.belrarix.newsApp.UIUtils;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

/**
 * VideoView que además avisa cuando termina un seekTo (setOnSeekCompleteListener).
 */
public class VideoView extends android.widget.VideoView {

	private MediaPlayer mPlayer;
	private MediaPlayer.OnSeekCompleteListener mSeekListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnPreparedListener(final MediaPlayer.OnPreparedListener l) {
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPlayer = mp;
				// Attaches whatever seek listener is stored when preparation ends; a listener set
				// later is applied through setOnSeekCompleteListener.
				mp.setOnSeekCompleteListener(mSeekListener);
				if (l != null)
					l.onPrepared(mp);
			}
		});
	}

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
		mSeekListener = l;
		if (mPlayer != null)
			mPlayer.setOnSeekCompleteListener(l);
	}
}
