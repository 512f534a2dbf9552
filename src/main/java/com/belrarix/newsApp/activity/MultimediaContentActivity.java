/*
 * Shows a news item's media in a ViewPager built in code. The launcher packs a MultimediaBundle
 * and a start index into the intent, and onCreate splits the bundle into image and video URL
 * lists. The adapter then maps each page position onto those lists, images first.
 */
package com.belrarix.newsApp.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.belrarix.newsApp.R;
import com.belrarix.newsApp.activity.ga.GASherlockFragmentActivity;
import com.belrarix.newsApp.classes.MultimediaBundle;

import java.util.ArrayList;

/**
 * Pasa por las imágenes y después por los vídeos de una noticia, empezando en el índice pedido.
 */
public class MultimediaContentActivity extends GASherlockFragmentActivity {

	private static final String EXTRA_BUNDLE = "multimediaBundle";
	private static final String EXTRA_INDEX = "index";

	private ArrayList<String> mImages;
	private ArrayList<String> mVideos;

	public static void startActivity(Activity activity, MultimediaBundle bundle) {
		startActivity(activity, bundle, 0);
	}

	/**
	 * index counts images first and then videos, as the adapter numbers its pages, so a video's
	 * index is the image count plus its place among the videos.
	 */
	public static void startActivity(Activity activity, MultimediaBundle bundle, int index) {
		Intent intent = new Intent(activity, MultimediaContentActivity.class);
		intent.putExtra(EXTRA_BUNDLE, bundle);
		intent.putExtra(EXTRA_INDEX, index);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MultimediaBundle bundle = (MultimediaBundle) getIntent().getSerializableExtra(EXTRA_BUNDLE);
		mImages = bundle.getImageUrls();
		mVideos = bundle.getVideoUrls();

		ViewPager pager = new ViewPager(this);
		pager.setBackgroundResource(R.color.media_background);
		pager.setAdapter(new MultimediaPagerAdapter());
		// ViewPager clamps an index beyond the page count to the last page.
		pager.setCurrentItem(getIntent().getIntExtra(EXTRA_INDEX, 0));
		setContentView(pager);
	}

	private class MultimediaPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImages.size() + mVideos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is its own key object, returned by instantiateItem and removed again
			// in destroyItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page;
			// Example with 3 images and 2 videos: there are 5 pages, position 2 is the third
			// image, and position 4 loads video 4 - 3 = 1.
			if (position < mImages.size()) {
				ImageView image = new ImageView(MultimediaContentActivity.this);
				// The application context ties the load to the app rather than to this activity;
				// the same drawable covers both loading and failure.
				Glide.with(getApplicationContext()).load(mImages.get(position))
						.placeholder(R.drawable.default_media_img)
						.error(R.drawable.default_media_img)
						.into(image);
				page = image;
			} else {
				// El vídeo empieza cuando se pulsa en sus controles
				VideoView video = new VideoView(MultimediaContentActivity.this);
				MediaController controller = new MediaController(MultimediaContentActivity.this);
				controller.setAnchorView(video);
				video.setMediaController(controller);
				video.setVideoURI(Uri.parse(mVideos.get(position - mImages.size())));
				page = video;
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
