package com.ei.spidengine.views.form.items;

import android.text.TextUtils;

import com.ei.form.item.EIGenericFormItem;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.views.form.SpidFormItem;

/**
 * Hidden field of a Spid form (HIDDEN inputs): it has no view and sends the value given by the
 * server.
 */
public class SpidHiddenFormItem extends EIGenericFormItem implements SpidFormItem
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
	 * Value sent with the form.
	 */
	private String hiddenValue;

	public SpidHiddenFormItem(final String value, final SpidItem item, final SpidInput input)
	{
		super(null);
		this.hiddenValue = value;
		this.item = item;
		this.input = input;
	}

	public void setHiddenValue(final String hiddenValue)
	{
		this.hiddenValue = hiddenValue;
	}

	@Override
	public Object getObject()
	{
		return this.hiddenValue;
	}

	@Override
	public Object getValue()
	{
		return this.hiddenValue;
	}

	@Override
	public void saveValue()
	{
		setRawRestoreValue(this.hiddenValue);
	}

	@Override
	public boolean isEmpty()
	{
		return TextUtils.isEmpty(this.hiddenValue);
	}

	@Override
	public void setValueFrom(final EIGenericFormItem sameItem)
	{
		this.hiddenValue = (String) sameItem.getRawRestoreValue();
	}

	/**
	 * The user cannot edit it, so focus handling skips it.
	 */
	@Override
	public boolean isUserEditable()
	{
		return false;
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
