package com.ei.views;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Typefaced text view that shrinks its text size, down to 8sp, until the text fits its width on one line. The size
 * set in XML is the largest one.
 */
public abstract class EIAutoFitTextView extends EITypefacedTextView
{
	private static final float MIN_TEXT_SIZE_SP = 8;

	/**
	 * 0 until the constructor has run; no fitting is done before.
	 */
	private float maxTextSize;
	private final float minTextSize;

	public EIAutoFitTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
		maxTextSize = getTextSize();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw)
			refitText(w);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
	{
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		refitText(getWidth());
	}

	private void refitText(int viewWidth)
	{
		int availableWidth = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (maxTextSize <= 0 || availableWidth <= 0)
			return;
		String text = getText().toString();
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		paint.setTextSize(size);
		while (size > minTextSize && paint.measureText(text) > availableWidth)
		{
			size = Math.max(minTextSize, size - 1);
			paint.setTextSize(size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
