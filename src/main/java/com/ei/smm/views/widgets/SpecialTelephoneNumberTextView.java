package com.ei.smm.views.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.ei.smm.R;
import com.ei.views.EITypefacedTextView;
import com.ei.views.typeface.EITypefaceInterface;

/**
 * Text view that always uses the bold Arial font, whatever the requested type
 */
public class SpecialTelephoneNumberTextView extends EITypefacedTextView
{
	public SpecialTelephoneNumberTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * The requested type is ignored: every weight maps to font_arial_bold, including in
	 * PhonePricingTextView.
	 */
	@Override
	public String getCustomFont(EITypefaceInterface.EITypefaceType type)
	{
		return getResources().getString(R.string.font_arial_bold);
	}
}
