package com.ei.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.ei.views.typeface.EITypefaceInterface;

/**
 * CheckBox drawn with the custom font of {@link #getCustomFont(EITypefaceType)}, the weight following the text style
 * and the android:fontFamily. The constructors without customFont use the custom font.
 */
public abstract class EITypefacedCheckBox extends AppCompatCheckBox implements EITypefaceInterface
{
	/**
	 * False until the constructor has run, so the typefaces set while the CheckBox is built are kept as they are.
	 */
	private boolean customFont;
	private String family;

	public EITypefacedCheckBox(Context context, AttributeSet attrs)
	{
		this(context, attrs, true);
	}

	public EITypefacedCheckBox(Context context, AttributeSet attrs, boolean customFont)
	{
		super(context, attrs);
		init(context, attrs, android.R.attr.checkboxStyle, customFont);
	}

	public EITypefacedCheckBox(Context context, AttributeSet attrs, int defStyleAttr)
	{
		this(context, attrs, defStyleAttr, true);
	}

	public EITypefacedCheckBox(Context context, AttributeSet attrs, int defStyleAttr, boolean customFont)
	{
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr, customFont);
	}

	private void init(Context context, AttributeSet attrs, int defStyleAttr, boolean customFont)
	{
		if (customFont)
		{
			family = Fonts.family(context, attrs, defStyleAttr);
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
