package com.belrarix.newsApp.classes;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Forces a 16:9 box from the width alone and ignores the incoming height spec.
 */
public class NewsListARImage extends NewsListImage {

	final int mAspectRatioWidth = 16;
	final int mAspectRatioHeight = 9;

	public NewsListARImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		//Retrieve the width from the measure spec
		int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
		 
		//Calculate the expected height using the aspect ratio
		int calculatedHeight =  originalWidth * mAspectRatioHeight / mAspectRatioWidth;
		
		// Example: width 1080 gives 1080 * 9 / 16 = 607, because integer division drops the .5.
		super.onMeasure(MeasureSpec.makeMeasureSpec(originalWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(calculatedHeight, MeasureSpec.EXACTLY));
	}

}
