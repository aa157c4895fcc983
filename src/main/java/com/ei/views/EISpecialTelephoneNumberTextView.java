/*
 * Auto-fit text view that always returns the bundled Arial-Bold.ttf font, whatever typeface type
 * is requested.
 */
package com.ei.views;

import android.content.Context;
import android.util.AttributeSet;

import com.ei.views.typeface.EITypefaceInterface;

public class EISpecialTelephoneNumberTextView extends EIAutoFitTextView {

	public EISpecialTelephoneNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public String getCustomFont(EITypefaceInterface.EITypefaceType type) {
		return "Arial-Bold.ttf";
	}
}
