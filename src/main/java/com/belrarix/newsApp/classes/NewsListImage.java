/*
 * Image view for news list rows that draws a grey one-pixel outline around its bounds and, when
 * flagged, a centred overlay icon marking video or image gallery content. The paint and both
 * overlay bitmaps are static, so they are created once by the first instance that needs them and
 * shared by all later ones; onMeasure records the size that onDraw uses for centring and the
 * outline.
 */
package com.belrarix.newsApp.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belrarix.newsApp.R;

public class NewsListImage extends ImageView {
	
	//Outline
	private Rect outline = new Rect(0, 0, 0, 0);
	private static Paint paint;
	
	//Image and video compound
	private boolean hasImages;
	private boolean hasVideos;
	private static Bitmap compoundBitmapImage;
	private static Bitmap compoundBitmapVideo;
	
	private int mWidth;
	private int mHeight;

	public NewsListImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (paint == null) {
			paint = new Paint();
			paint.setColor(Color.parseColor("#aaaaaa"));
			paint.setStyle(Paint.Style.STROKE);
		}
	}
	
	@Override
	protected void onDraw (final Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.save();
		
		if (hasVideos && compoundBitmapVideo != null) {
			// Subtraction binds tighter than the shift, so this is (width - bitmap) / 2; e.g. 300
			// and 40 give 130. Video wins when both flags are set.
			int cx = mWidth - compoundBitmapVideo.getWidth() >> 1;
			int cy = mHeight - compoundBitmapVideo.getHeight() >> 1;
			canvas.drawBitmap(compoundBitmapVideo, cx, cy, null);
		} else if (hasImages && compoundBitmapImage != null) {
			int cx = mWidth - compoundBitmapImage.getWidth() >> 1;
			int cy = mHeight - compoundBitmapImage.getHeight() >> 1;
			canvas.drawBitmap(compoundBitmapImage, cx, cy, null);
		}
		
		//Draw outline
		canvas.drawRect(outline, paint);
		
		canvas.restore();
	}
	
	@Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		// Takes the spec sizes as given regardless of mode.
		mHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		//Update Rect for outline
		outline.left = outline.top = 0;
		// Minus one keeps the stroked right and bottom edges inside the view.
		outline.right = mWidth - 1;
		outline.bottom = mHeight - 1;
		
        setMeasuredDimension(mWidth, mHeight);
    }
	
	@Override
	protected void onDetachedFromWindow() {
		// Zeroed until the next measure refills it.
		outline = new Rect(0, 0, 0, 0);
		super.onDetachedFromWindow();
	}
	
	/**
	 * Carga el bitmap desde los recursos de la aplicación
	 * */
	public void setHasImages(boolean has) {
		hasImages = has;
		if (compoundBitmapImage == null) {
			Bitmap tempBmp = BitmapFactory.decodeResource(getResources(), R.drawable.news_list_ic_image_gallery);
			// Copies the decoded bitmap at its own size; the static field then keeps it for every
			// instance.
			compoundBitmapImage = Bitmap.createScaledBitmap(tempBmp, tempBmp.getWidth(), tempBmp.getHeight(), false);
		}
		invalidate();
	}
	
	/**
	 * Carga el bitmap desde los recursos de la aplicación
	 * */
	public void setHasVideos(boolean has) {
		hasVideos = has;
		if (compoundBitmapVideo == null) {
			Bitmap tempBmp = BitmapFactory.decodeResource(getResources(), R.drawable.news_list_ic_video);
			compoundBitmapVideo = Bitmap.createScaledBitmap(tempBmp, tempBmp.getWidth(), tempBmp.getHeight(), false);
		}
		invalidate();
	}
}
