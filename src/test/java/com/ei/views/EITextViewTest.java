/*
 * Compares an EITextView with a plain TextView built in the same SMMMenuActivity context after
 * both are set hovered, checking that the custom view reports the identical drawable state array.
 */
package com.ei.views;

import static org.junit.Assert.assertArrayEquals;

import android.widget.TextView;

import com.ei.smm.controls.activities.SMMMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The text view that takes a style for each of its states.
 */
@RunWith(RobolectricTestRunner.class)
public class EITextViewTest
{
	@Test
	public void aStateChangeLeavesTheDrawableStateAsTheFrameworkBuiltIt()
	{
		SMMMenuActivity context = Robolectric.buildActivity(SMMMenuActivity.class).setup().get();
		TextView plain = new TextView(context);
		EITextView text = new EITextView(context);
		plain.setHovered(true);
		text.setHovered(true);
		// assertArrayEquals compares element by element, so any extra, missing or reordered state
		// flag fails.
		assertArrayEquals(plain.getDrawableState(), text.getDrawableState());
	}
}
