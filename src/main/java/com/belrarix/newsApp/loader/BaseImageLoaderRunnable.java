/*
 * Abstract image-loading task that carries an id, a source URL, a local file path and the target
 * ImageView, and leaves run to subclasses. Subclasses use the shared helpers, which wrap
 * BitmapUtils to download, save and crop bitmaps. They report results or failures through
 * ImageLoaderListener.
 */
package com.belrarix.newsApp.loader;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.belrarix.newsApp.utils.BitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;

public abstract class BaseImageLoaderRunnable implements Runnable {
		
		protected ImageLoaderListener mListener;
		protected int mId;
		protected String mUrl;
		protected String mFilePath;
		/**
		 * Held softly so a pending load does not keep the view alive; getView can return null once
		 * the view is reclaimed.
		 */
		protected SoftReference<ImageView> mImageView;
		
		public BaseImageLoaderRunnable(int id, String url, String filePath, ImageView view) {
			mId = id;
			mUrl = url;
			mFilePath = filePath;
			mImageView = new SoftReference<ImageView>(view);
		}

		// Setters
		public void setListener(ImageLoaderListener listener) {
			mListener = listener;
		}
		
		public ImageView getView() {
			return mImageView.get();
		}
		
		public String getUrl() {
			return mUrl;
		}
	    
	    // Listener interface
		interface ImageLoaderListener {
			public void onBitmapLoaded(int id, String url, ImageView imageView, Bitmap bitmap);
			public void onThumbnailLoaded(int id, String url, ImageView imageView, Bitmap bitmap);
			public void onError(BaseImageLoaderRunnable runnable);
		}
		
		// Common download bitmap method
		
		protected Bitmap downloadBitmap(String url) throws IOException {
			Log.i("ILM", "Downloading image url: " + url);
			Bitmap bitmap = null;
			try {
				// An IllegalStateException is only logged and yields null, while an IOException
				// propagates to the caller, so run must handle both a null result and a thrown
				// error.
				bitmap = BitmapUtils.downloadBitmap(url);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}		
			return bitmap;
		}
		
		protected void saveBitmapToFile(File file, Bitmap bmp) throws FileNotFoundException {
			Log.i("ILM", "Saving image name: " + file.getAbsolutePath());
			BitmapUtils.saveBitmapToFile(file, bmp);
		}
		
		protected Bitmap cropBitmap(Bitmap srcBmp) {
			return BitmapUtils.cropBitmap(srcBmp);
		}
		
		// Abstract run method implementation should be defined in descendants classes
		@Override
		abstract public void run();
}
