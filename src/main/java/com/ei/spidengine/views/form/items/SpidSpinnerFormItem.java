package com.ei.spidengine.views.form.items;

import android.view.View;
import android.widget.Spinner;

import com.ei.form.item.EISpinnerFormItem;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.views.form.SpidFormItem;

/**
 * List picker of a Spid form (LISTPICKER inputs). Its rows are the input items, whose text form
 * is the value sent.
 */
public class SpidSpinnerFormItem<T> extends EISpinnerFormItem<T> implements SpidFormItem
{
	/**
	 * Associated item.
	 */
	private final SpidItem item;

	/**
	 * Associated input.
	 */
	private final SpidInput input;

	public SpidSpinnerFormItem(final Spinner spinner, final View layout, final SpidItem item, final SpidInput input)
	{
		super(spinner, layout);
		this.item = item;
		this.input = input;
	}

	@Override
	public SpidInput getSpidInput()
	{
		return this.input;
	}

	@Override
	public SpidItem getSpidItem()
	{
		return this.item;
	}
}
