/*
 * Slider of a Spid form (SLIDER inputs). The framework seek bar item receives the bar, its title
 * and value views, the layout and the numeric bounds. This class only keeps the page item and the
 * input that the slider was built from.
 */
package com.ei.spidengine.views.form.items;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ei.form.item.EISeekBarFormItem;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.views.form.SpidFormItem;

/**
 * Slider of a Spid form (SLIDER inputs).
 */
public class SpidSeekBarFormItem extends EISeekBarFormItem implements SpidFormItem
{
	/**
	 * Associated item.
	 */
	private final SpidItem item;

	/**
	 * Associated input.
	 */
	private final SpidInput input;

	/**
	 * The bounds are taken as max, then min, then step, and are passed to the superclass in that
	 * same order.
	 */
	public SpidSeekBarFormItem(final SeekBar seekBar, final TextView title, final TextView value, final View layout, final int max, final int min, final int step, final SpidItem item, final SpidInput input)
	{
		super(seekBar, title, value, layout, max, min, step);
		this.item = item;
		this.input = input;
	}

	@Override
	public SpidInput getSpidInput()
	{
		return this.input;
	}

	/**
	 * SpidFormCondition uses this to link conditions by item identity.
	 */
	@Override
	public SpidItem getSpidItem()
	{
		return this.item;
	}
}
