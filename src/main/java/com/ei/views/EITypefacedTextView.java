package com.ei.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.ei.views.typeface.EITypefaceInterface;

/**
 * {@link EITextView} drawn with the custom font of {@link #getCustomFont(EITypefaceType)}: the weight follows the
 * text style (bold) and the android:fontFamily (a "-light" or "-medium" family), also when a style state changes the
 * text appearance.
 */
public abstract class EITypefacedTextView extends EITextView implements EITypefaceInterface
{
	/**
	 * False until the constructor has run, so the typefaces set while the TextView is built are kept as they are.
	 */
	private boolean customFont;
	private String family;

	public EITypefacedTextView(Context context, AttributeSet attrs)
	{
		this(context, attrs, true);
	}

	/**
	 * @param customFont false to keep the usual fonts
	 */
	public EITypefacedTextView(Context context, AttributeSet attrs, boolean customFont)
	{
		super(context, attrs);
		if (customFont)
		{
			family = Fonts.family(context, attrs, DEFAULT_STYLE_ATTR);
			this.customFont = true;
			Typeface typeface = getTypeface();
			setTypeface(typeface, typeface != null ? typeface.getStyle() : Typeface.NORMAL);
		}
	}

	@Override
	public void setTypeface(Typeface tf, int style)
	{
		if (customFont)
			super.setTypeface(Fonts.get(this, style, family), Typeface.NORMAL);
		else
			super.setTypeface(tf, style);
	}
}
