package com.ei.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.ei.R;
import com.ei.views.typeface.EITypefaceInterface;

/**
 * EditText drawn with the custom font of {@link #getCustomFont(EITypefaceType)} (weight from the text style and the
 * android:fontFamily), which can be put in the "error" drawable state.
 */
public abstract class EITypefacedEditText extends AppCompatEditText implements EITypefaceInterface, EIStateErrorInterface
{
	private static final int[] ERROR_STATE_SET = {R.attr.state_error};

	private boolean inError = false;
	/**
	 * False until the constructor has run, so the typefaces set while the EditText is built are kept as they are.
	 */
	private boolean customFont;
	private String family;

	/**
	 * @param customFont false to keep the usual fonts
	 */
	public EITypefacedEditText(Context context, AttributeSet attrs, boolean customFont)
	{
		super(context, attrs);
		if (customFont)
		{
			family = Fonts.family(context, attrs, android.R.attr.editTextStyle);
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

	@Override
	protected int[] onCreateDrawableState(int extraSpace)
	{
		int[] drawableState = super.onCreateDrawableState(extraSpace + (inError ? 1 : 0));
		if (inError)
			mergeDrawableStates(drawableState, ERROR_STATE_SET);
		return drawableState;
	}

	@Override
	public void setInError(boolean inError)
	{
		if (this.inError != inError)
		{
			this.inError = inError;
			refreshDrawableState();
		}
	}

	@Override
	public boolean isInError()
	{
		return inError;
	}
}
