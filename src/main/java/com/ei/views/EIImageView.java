/*
 * Image view that reads one boolean XML attribute, imageIsStatic, from its styled attributes and
 * exposes it through isImageStatic for other code to consult.
 */
package com.ei.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.ei.R;

public class EIImageView extends AppCompatImageView {
	/**
	 * Stays false when the view is built with the context-only constructor or when the attribute
	 * is absent.
	 */
	private boolean isImageStatic = false;
	
	public EIImageView(Context context) {
		super(context);
	}
	
	public EIImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
		parseAttributes(attrs, 0);
    }

    public EIImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		parseAttributes(attrs, defStyle);
    }

	private void parseAttributes(AttributeSet attrs, int defStyleAttr) {
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.EIImageView, defStyleAttr, 0);
		isImageStatic = ta.getBoolean(R.styleable.EIImageView_imageIsStatic, false);
		ta.recycle();
	}

	public boolean isImageStatic() {
		return isImageStatic;
	}
}
