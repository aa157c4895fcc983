/*
 * Edit text that, inside a TextInputLayout, turns a length input filter into the layout's
 * character counter. It offsets the counter's height by shrinking the bottom margin of the nearest
 * holder_VG ancestor. setFilters sets the counter up, setEnabled shows it only while the field is
 * enabled and counting is in use, and requests for the monospace typeface are ignored.
 */
package com.ei.smm.views.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ei.smm.R;
import com.ei.views.EITypefacedEditText;
import com.ei.views.typeface.EITypefaceInterface;

import java.lang.reflect.Field;

public class SMMEditText extends EITypefacedEditText
{
	/**
	 * Becomes true once a length filter's maximum has reached the counter and is never reset here,
	 * so the margin adjustment happens at most once per view.
	 */
	private boolean useCharacterCounting = false;

	private boolean disableCharacterCounting = false;

	public SMMEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs, true);
	}

	@Override
	public String getCustomFont(EITypefaceInterface.EITypefaceType type)
	{
		return SMMTextView.getSpidsterCustomFont(type);
	}

	@Override
	public void setFilters(InputFilter[] filters)
	{
		super.setFilters(filters);
		// Filters set while the view is disabled, or while it is not directly inside a
		// TextInputLayout, leave the counter untouched.
		if (this.isEnabled() && filters != null && getParent() instanceof TextInputLayout)
		{
			// Snapshot of the earlier state, used below to detect the first call that turns
			// counting on.
			boolean counterWasSetUp = useCharacterCounting;
			for (InputFilter filter : filters)
			{
				if (filter instanceof InputFilter.LengthFilter)
				{
					InputFilter.LengthFilter l = (InputFilter.LengthFilter) filter;
					Integer max = null;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					{
						max = l.getMax();
					}
					else
					{
						// LengthFilter.getMax() is only available from API 21, read the private field instead
						try
						{
							Field f = l.getClass().getDeclaredField("mMax");
							f.setAccessible(true);
							max = (Integer) f.get(l);
						}
						catch (Exception e)
						{
						}
					}

					// If the reflective read fails, max stays null and this filter is skipped.
					if (max != null)
					{
						((TextInputLayout) getParent()).setCounterMaxLength(max);
						((TextInputLayout) getParent()).setCounterEnabled(!disableCharacterCounting);
						useCharacterCounting = true;
					}
				}
			}

			// The first call that sees a length filter subtracts large_margin_v once from the nearest
			// holder_VG ancestor's bottom margin.
			if (useCharacterCounting && !counterWasSetUp && getParent() instanceof TextInputLayout)
			{
				ViewGroup currentParent = (ViewGroup) getParent().getParent();

				// Walks up from the TextInputLayout's parent until it reaches a view with id
				// holder_VG or runs out of parents; if none is found the margin stays as it is.
				while (currentParent != null && currentParent.getId() != R.id.holder_VG)
				{
					currentParent = (ViewGroup) currentParent.getParent();
				}

				if (currentParent != null)
				{
					ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) currentParent.getLayoutParams();
					// Example: with a 24dp bottom margin and large_margin_v at 16dp, the holder
					// ends with 8dp.
					marginLayoutParams.bottomMargin -= (int) getResources().getDimension(R.dimen.large_margin_v);
					currentParent.setLayoutParams(marginLayoutParams);
				}
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		if (getParent() instanceof TextInputLayout)
		{
			((TextInputLayout) getParent()).setCounterEnabled(enabled && useCharacterCounting && !disableCharacterCounting);
		}
	}

	@Override
	public void setTypeface(Typeface tf)
	{
		// Monospace requests are dropped, so the current typeface is kept.
		if (tf != Typeface.MONOSPACE)
		{
			super.setTypeface(tf);
		}
	}
}
