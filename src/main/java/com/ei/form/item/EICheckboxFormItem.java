package com.ei.form.item;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Form item over a CheckBox. Listeners receive the new checked state as a Boolean.
 */
public class EICheckboxFormItem extends EIGenericFormItem implements EIWidgetInterface<CheckBox>, EIFormItemEditableInterface
{
	private final CheckBox checkBox;

	public EICheckboxFormItem(CheckBox checkBox, View layout)
	{
		super(layout);
		this.checkBox = checkBox;

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				for (EIFormItemListener listener : getListeners())
				{
					listener.onItemValueChanged(isChecked);
				}
			}
		});
	}

	@Override
	public CheckBox getWidget()
	{
		return checkBox;
	}

	public boolean isChecked()
	{
		return checkBox.isChecked();
	}

	/**
	 * Requirements such as EICheckedRequirement check the CheckBox itself.
	 */
	@Override
	public Object getObject()
	{
		return checkBox;
	}

	/**
	 * "true" or "false", as the value is sent and as a page gives it.
	 */
	@Override
	public Object getValue()
	{
		return String.valueOf(checkBox.isChecked());
	}

	@Override
	public void saveValue()
	{
		setRawRestoreValue(checkBox.isChecked());
	}

	/**
	 * An unchecked box counts as empty.
	 */
	@Override
	public boolean isEmpty()
	{
		return !checkBox.isChecked();
	}

	@Override
	public void setValueFrom(EIGenericFormItem sameItem)
	{
		checkBox.setChecked((Boolean) sameItem.getRawRestoreValue());
	}
}
