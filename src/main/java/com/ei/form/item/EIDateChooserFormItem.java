package com.ei.form.item;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.ei.containers.Date;
import com.ei.controls.activities.EIActivity;
import com.ei.dialogs.EIDialog;

/**
 * Form row showing a date: the time chooser's row, opening the activity's default date picker and
 * showing the date in the user's short date format.
 */
public class EIDateChooserFormItem extends EITimeChooserFormItem
{
	/**
	 * @param valueView text view showing the date
	 * @param layout row that opens the picker when tapped
	 */
	public EIDateChooserFormItem(TextView valueView, View layout)
	{
		super(valueView, layout);
	}

	@Override
	protected EIDialog createPicker(EIActivity activity, Date start)
	{
		return activity.getDefaultDatePickerDialog(start);
	}

	@Override
	protected String display(Date date)
	{
		return DateFormat.getDateFormat(getWidget().getContext()).format(date.getDate());
	}
}
