package com.ei.form.item;

import android.view.View;
import android.widget.TextView;

import com.ei.containers.Date;
import com.ei.controls.activities.EIActivity;
import com.ei.controls.fragments.EIFragment;
import com.ei.dialogs.EIDialog;
import com.ei.dialogs.listener.EIValidateDialogListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Form row showing a time. A tap opens the activity's default time picker through the fragment
 * given to setFragment, and the time picked becomes the item's date.
 */
public class EITimeChooserFormItem extends EIGenericFormItem implements EIWidgetInterface<TextView>
{
	private final TextView valueView;
	private EIFragment fragment;
	private Date date;

	/**
	 * @param valueView text view showing the time
	 * @param layout row that opens the picker when tapped
	 */
	public EITimeChooserFormItem(TextView valueView, View layout)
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
	 * The picker starts at the item's value, or at now when none is set.
	 */
	private void showPicker()
	{
		EIDialog dialog = createPicker(fragment.getEIActivity(), date != null ? date : new Date(Calendar.getInstance()));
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

	/**
	 * @return the activity's default time picker, starting at start
	 */
	protected EIDialog createPicker(EIActivity activity, Date start)
	{
		return activity.getDefaultTimePickerDialog(start);
	}

	/**
	 * @return the time as HH:mm, the 24-hour form of the picker
	 */
	protected String display(Date date)
	{
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date.getDate());
	}

	public Date getDate()
	{
		return date;
	}

	/**
	 * Shows the value and tells the listeners.
	 */
	public void setDate(Date date)
	{
		this.date = date;
		valueView.setText(date != null ? display(date) : null);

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
