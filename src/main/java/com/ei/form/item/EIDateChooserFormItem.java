package com.ei.form.item;

import android.view.View;
import android.widget.TextView;

import com.ei.containers.Date;
import com.ei.controls.fragments.EIFragment;
import com.ei.dialogs.EIDatePickerDialog;
import com.ei.dialogs.EIDialog;
import com.ei.dialogs.listener.EIValidateDialogListener;

import java.util.Calendar;

/**
 * Form row showing a date. A tap opens the activity's default date picker through the fragment
 * given to setFragment, and the date picked becomes the item's date.
 */
public class EIDateChooserFormItem extends EIGenericFormItem implements EIWidgetInterface<TextView>
{
	private final TextView valueView;
	private EIFragment fragment;
	private Date date;

	/**
	 * @param valueView text view showing the date
	 * @param layout row that opens the picker when tapped
	 */
	public EIDateChooserFormItem(TextView valueView, View layout)
	{
		super(layout);
		this.valueView = valueView;

		layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showPicker();
			}
		});
	}

	/**
	 * @param fragment fragment showing the picker dialog
	 */
	public void setFragment(EIFragment fragment)
	{
		this.fragment = fragment;
	}

	/**
	 * The picker starts at the item's date, or at today when none is set.
	 */
	private void showPicker()
	{
		EIDatePickerDialog dialog = fragment.getEIActivity().getDefaultDatePickerDialog(date != null ? date : new Date(Calendar.getInstance()));
		dialog.setDialogListener(new EIValidateDialogListener()
		{
			@Override
			public void okWasPressed(EIDialog dialog)
			{
				setDate(new Date(dialog.getDate()));
			}

			@Override
			public void cancelWasPressed(EIDialog dialog)
			{
			}

			@Override
			public void dialogWasDismissed(EIDialog dialog)
			{
			}
		});
		fragment.showCustomDialog(dialog);
	}

	public Date getDate()
	{
		return date;
	}

	/**
	 * Shows the date in the user's short date format and tells the listeners.
	 */
	public void setDate(Date date)
	{
		this.date = date;
		valueView.setText(date != null ? android.text.format.DateFormat.getDateFormat(valueView.getContext()).format(date.getDate()) : null);

		for (EIFormItemListener listener : getListeners())
		{
			listener.onItemValueChanged(date);
		}
	}

	@Override
	public TextView getWidget()
	{
		return valueView;
	}

	@Override
	public Object getObject()
	{
		return date;
	}

	/**
	 * The date in the web-service format, or an empty string when none is set.
	 */
	@Override
	public Object getValue()
	{
		return date != null ? date.format(Date.CLASSIC_WS_DATE_FORMATTER, (String[]) null) : "";
	}

	@Override
	public void saveValue()
	{
		setRawRestoreValue(date);
	}

	@Override
	public boolean isEmpty()
	{
		return date == null;
	}

	@Override
	public void setValueFrom(EIGenericFormItem sameItem)
	{
		setDate((Date) sameItem.getRawRestoreValue());
	}
}
