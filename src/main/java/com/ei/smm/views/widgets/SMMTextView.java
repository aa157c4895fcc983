/*
 * Text view that maps font weights to font names from string resources and shows signed amounts
 * coloured by sign. It remembers its inflated text colours so that later plain text can restore
 * them. setAmount sets the text and then colours it, while onTextSet resets the colour.
 */
package com.ei.smm.views.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.ei.EIApplication;
import com.ei.containers.Amount;
import com.ei.smm.R;
import com.ei.spidengine.bo.common.SpidAmountTextOutput;
import com.ei.views.EITypefacedTextView;
import com.ei.views.typeface.EITypefaceInterface;

public class SMMTextView extends EITypefacedTextView implements SpidAmountTextOutput
{
	private ColorStateList defaultTextColor;

	public SMMTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs, true);
		// Captured right after inflation, before any colouring, so resetTextColor restores the
		// layout's colours including their state variants.
		defaultTextColor = getTextColors();
	}

	@Override
	public String getCustomFont(EITypefaceInterface.EITypefaceType type)
	{
		return getSpidsterCustomFont(type);
	}

	public static String getSpidsterCustomFont(EITypefaceInterface.EITypefaceType type)
	{
		String customFontName;
		// Any weight not listed falls back to the regular font name.
		switch (type)
		{
			case LIGHT:
				customFontName = EIApplication.getResourcesContext().getString(R.string.font_light);
				break;
			case REGULAR:
				customFontName = EIApplication.getResourcesContext().getString(R.string.font_regular);
				break;
			case MEDIUM:
				customFontName = EIApplication.getResourcesContext().getString(R.string.font_medium);
				break;
			case BOLD:
				customFontName = EIApplication.getResourcesContext().getString(R.string.font_bold);
				break;
			default:
				customFontName = EIApplication.getResourcesContext().getString(R.string.font_regular);
				break;
		}

		return customFontName;
	}

	@Override
	public void setAmount(Amount amount)
	{
		setText(amount.format(Amount.SIGNED_AMOUNT_FORMATTER));
		// The colour follows isPositive: true gives the positive colour, false the negative one.
		colorTextView(amount.isPositive());
	}

	@Override
	public void onTextSet(CharSequence charSequence)
	{
		// Text set through the output interface drops any sign colour left over from an earlier
		// amount.
		resetTextColor();
	}

	public void colorTextView(boolean positive)
	{
		if (positive)
		{
			setTextColor(getResources().getColor(R.color.common_positive_color));
		}
		else
		{
			setTextColor(getResources().getColor(R.color.common_negative_color));
		}
	}

	public void resetTextColor()
	{
		setTextColor(defaultTextColor);
	}
}
