/*
 * Date field of a Spid form (DATE inputs). It keeps the page item and the input it was built from,
 * so form code can map the field back to them through the SpidFormItem interface.
 */
package com.ei.spidengine.views.form.items;

import android.view.View;
import android.widget.TextView;

import com.ei.form.item.EIDateChooserFormItem;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.views.form.SpidFormItem;

/**
 * Date chooser of a Spid form (DATE inputs).
 */
public class SpidDateChooserFormItem extends EIDateChooserFormItem implements SpidFormItem
{
	/**
	 * Associated item.
	 */
	private final SpidItem item;

	/**
	 * Associated input.
	 */
	private final SpidInput input;

	public SpidDateChooserFormItem(final TextView view, final View container, final SpidItem item, final SpidInput input)
	{
		super(view, container);
		this.item = item;
		this.input = input;
	}

	@Override
	public SpidInput getSpidInput()
	{
		return this.input;
	}

	/**
	 * SpidFormCondition compares this result by identity with each condition's item, so it must be
	 * the same instance that was given to the constructor.
	 */
	@Override
	public SpidItem getSpidItem()
	{
		return this.item;
	}
}
