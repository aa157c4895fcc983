/*
 * Lets a layout keep its height at the last laid-out size: onSizeChanged stores each new height,
 * onMeasure caps later passes at it with AT_MOST, and a listener is told of every height change.
 */
package com.ei.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ei.views.listener.EISizeChangedListener;

public class EIExpandingLayout extends RelativeLayout {
	/**
	 * -1 until the first layout or setExpandedHeight call; a value of 0 or below makes onMeasure
	 * use the parent's height spec as is.
	 */
	private	int 						mExpandedHeight = -1;
	private EISizeChangedListener		mSizeChangedListener;
	
	public EIExpandingLayout(Context context) {
		super(context);
	}

	public EIExpandingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EIExpandingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("Range")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: after a layout at 300 px, the next pass measures at AT_MOST 300, so the layout
        // can shrink but not grow.
        super.onMeasure(widthMeasureSpec, mExpandedHeight > 0 ? MeasureSpec.makeMeasureSpec(mExpandedHeight, MeasureSpec.AT_MOST) : heightMeasureSpec);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mExpandedHeight = h;

		if (mSizeChangedListener != null) {
			mSizeChangedListener.onSizeChanged(h);
		}
	};
	
	public int getExpandedHeight() {
		return mExpandedHeight;
	}
	
	public void setExpandedHeight(int expandedHeight) {
		this.mExpandedHeight = expandedHeight;
	}

	public void setSizeChangedListener(EISizeChangedListener listener) {
		this.mSizeChangedListener = listener;
	};

}
