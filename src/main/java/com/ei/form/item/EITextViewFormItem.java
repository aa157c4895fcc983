/*
 * Wraps a TextView as a form item: getObject, getValue and saveValue all give the shown text as a
 * String, which setValueFrom casts back, so the other item must have saved a String too.
 */
package com.ei.form.item;

import android.view.View;
import android.widget.TextView;

/**
 * Read-only text row of a form; its value is the text shown.
 */
public class EITextViewFormItem extends EIGenericFormItem implements EIWidgetInterface<TextView>
{
	private final TextView textView;

	public EITextViewFormItem(TextView textView, View layout)
	{
		super(layout);
		this.textView = textView;
	}

	@Override
	public TextView getWidget()
	{
		return textView;
	}

	public String getInputText()
	{
		return textView.getText().toString();
	}

	public void setInputText(String text)
	{
		textView.setText(text);
	}

	@Override
	public Object getObject()
	{
		return getInputText();
	}

	@Override
	public Object getValue()
	{
		return getInputText();
	}

	@Override
	public void saveValue()
	{
		setRawRestoreValue(getInputText());
	}

	@Override
	public boolean isEmpty()
	{
		return textView.getText().length() == 0;
	}

	@Override
	public void setValueFrom(EIGenericFormItem sameItem)
	{
		setInputText((String) sameItem.getRawRestoreValue());
	}

	@Override
	public boolean isUserEditable()
	{
		// Marks the row as not edited by the user, although setInputText can still change its text
		// from code.
		return false;
	}
}
