package com.ei.spidengine.views.form.items;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ei.form.item.EITextInputFormItem;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.views.form.SpidFormItem;

/**
 * Text field of a Spid form (TEXT and NUMBER inputs; the input's layout sets the keyboard).
 */
public class SpidTextInputFormItem extends EITextInputFormItem implements SpidFormItem
{
	/**
	 * Associated item.
	 */
	private final SpidItem item;

	/**
	 * Associated input.
	 */
	private final SpidInput input;

	public SpidTextInputFormItem(final EditText editText, final TextView title, final View layout, final SpidItem item, final SpidInput input)
	{
		super(editText, title, layout);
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
