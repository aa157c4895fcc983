/*
 * Checkbox that passes every constructor straight to its typefaced base class. It resolves each
 * requested font weight to the same application font names that SMMTextView uses.
 */
package com.ei.smm.views.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.ei.views.EITypefacedCheckBox;
import com.ei.views.typeface.EITypefaceInterface;

public class SMMCheckbox extends EITypefacedCheckBox
{
	public SMMCheckbox(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SMMCheckbox(Context context, AttributeSet attrs, boolean customFont)
	{
		super(context, attrs, customFont);
	}

	public SMMCheckbox(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public SMMCheckbox(Context context, AttributeSet attrs, int defStyleAttr, boolean customFont)
	{
		super(context, attrs, defStyleAttr, customFont);
	}

	@Override
	public String getCustomFont(EITypefaceInterface.EITypefaceType type)
	{
		// Shares the static lookup with the text views so checkboxes and text use identical font
		// names.
		return SMMTextView.getSpidsterCustomFont(type);
	}
}
