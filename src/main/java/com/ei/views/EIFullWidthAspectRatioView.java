/*
 * Sizes an image view to the width it is given and derives the height from the drawable's
 * intrinsic aspect ratio, ignoring the height spec; without a drawable of positive intrinsic size
 * it measures as a normal image view.
 */
package com.ei.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class EIFullWidthAspectRatioView extends EIImageView {

	public EIFullWidthAspectRatioView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EIFullWidthAspectRatioView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EIFullWidthAspectRatioView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable background = getDrawable();
		if (background != null && background.getIntrinsicHeight() > 0 && background.getIntrinsicWidth() > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Integer math: a 400x200 drawable at width 1080 gives 200*1080/400 = 540.
			int height = (background.getIntrinsicHeight() * width) / background.getIntrinsicWidth();
			setMeasuredDimension(width, height);
		}
		else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
