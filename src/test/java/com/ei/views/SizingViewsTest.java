/*
 * Measures three custom views directly with hand-built MeasureSpecs inside an SMMMenuActivity
 * context, without attaching them to a window, and checks the measured sizes. Each block sets up
 * one view, measures it and checks the result; the expanding layout block also lays it out to feed
 * its size listener.
 */
package com.ei.views;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ei.R;
import com.ei.smm.controls.activities.SMMMenuActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.view.View.MeasureSpec.AT_MOST;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.UNSPECIFIED;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The framework's views that size themselves: the expanding layout's height cap, the fixed-ratio image and the
 * full-width image following its drawable's ratio.
 */
@RunWith(RobolectricTestRunner.class)
public class SizingViewsTest
{

	@Test
	public void viewsSizeThemselvesAsTheirRulesSay() throws Exception
	{
		SMMMenuActivity context = Robolectric.buildActivity(SMMMenuActivity.class).setup().get();

		// expanding layout: its laid-out height becomes the cap of its next measures
		EIExpandingLayout expanding = new EIExpandingLayout(context);
		expanding.addView(new View(context), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
		final List<Integer> sizes = new ArrayList<>();
		expanding.setSizeChangedListener(sizes::add);
		// Width fixed at 300 and height unconstrained, so the 500-pixel child gives a height of
		// 500.
		expanding.measure(makeMeasureSpec(300, EXACTLY), makeMeasureSpec(0, UNSPECIFIED));
		assertEquals(500, expanding.getMeasuredHeight());
		// Laid out 400 high, which the listener reports once; this becomes the cap on later
		// measures.
		expanding.layout(0, 0, 300, 400);
		assertEquals("[400]", sizes.toString());
		expanding.requestLayout();
		expanding.measure(makeMeasureSpec(300, EXACTLY), makeMeasureSpec(0, UNSPECIFIED));
		// The same unconstrained measure now gives 400 instead of 500.
		assertEquals(400, expanding.getMeasuredHeight());
		// An expanded height of 0 lifts the cap, so the next measure is back to the child's 500.
		expanding.setExpandedHeight(0);
		expanding.requestLayout();
		expanding.measure(makeMeasureSpec(300, EXACTLY), makeMeasureSpec(0, UNSPECIFIED));
		assertEquals(500, expanding.getMeasuredHeight());

		// fixed ratio: the height follows the width; only one ratio may be given
		AttributeSet half = Robolectric.buildAttributeSet().addAttribute(R.attr.fixedRatioHeight, "0.5").build();
		EIFixedAspectRatioImageView fixed = new EIFixedAspectRatioImageView(context, half);
		// Height ratio 0.5 on a width of 301 gives 150.5, kept as 150; the 999 AT_MOST bound is
		// not reached.
		fixed.measure(makeMeasureSpec(301, EXACTLY), makeMeasureSpec(999, AT_MOST));
		assertEquals(301, fixed.getMeasuredWidth());
		assertEquals(150, fixed.getMeasuredHeight());
		try
		{
			// Giving both fixedRatioHeight and fixedRatioWidth must make the constructor throw
			// IllegalArgumentException; fail() runs only if it does not.
			new EIFixedAspectRatioImageView(context,
					Robolectric.buildAttributeSet().addAttribute(R.attr.fixedRatioHeight, "0.5").addAttribute(R.attr.fixedRatioWidth, "2").build());
			fail("both ratios accepted");
		}
		catch (IllegalArgumentException expected)
		{
		}

		// full width: the drawable's ratio at the given width
		EIFullWidthAspectRatioView full = new EIFullWidthAspectRatioView(context);
		// A 400 by 200 bitmap, a ratio of 2 to 1, so a width of 1080 gives a height of 1080 / 2 =
		// 540.
		full.setImageDrawable(new BitmapDrawable(context.getResources(), Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));
		full.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(0, UNSPECIFIED));
		assertEquals(1080, full.getMeasuredWidth());
		assertEquals(540, full.getMeasuredHeight());
	}
}
