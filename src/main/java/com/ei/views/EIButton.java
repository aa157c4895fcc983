/*
 * AppCompat button whose two constructors hand the context, and the XML attributes when given,
 * straight to the superclass.
 */
package com.ei.views;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Button of the framework layouts.
 */
public class EIButton extends AppCompatButton
{
	public EIButton(Context context)
	{
		super(context);
	}

	public EIButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
