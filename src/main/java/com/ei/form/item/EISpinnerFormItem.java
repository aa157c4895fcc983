package com.ei.form.item;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Form item over a Spinner whose adapter holds T values. A selection is reported to the item
 * listeners and to the OnItemSelectedListener, unless it was flagged to be ignored.
 */
public class EISpinnerFormItem<T> extends EIGenericFormItem implements EIWidgetInterface<Spinner>, EIFormItemEditableInterface
{
	/**
	 * Told of each selection that is not ignored.
	 */
	public interface OnItemSelectedListener<T>
	{
		void onItemSelected(T item);
	}

	private final Spinner spinner;
	private OnItemSelectedListener<T> onItemSelectedListener;
	/**
	 * Set before a selection made from code, so that selection is not reported. Cleared by the
	 * next selection.
	 */
	private boolean ignoreNextInput = false;

	public EISpinnerFormItem(Spinner spinner, View layout)
	{
		this(spinner, null, layout, null);
	}

	public EISpinnerFormItem(Spinner spinner, TextView title, View layout, OnItemSelectedListener<T> onItemSelectedListener)
	{
		super(layout, title);
		this.spinner = spinner;
		this.onItemSelectedListener = onItemSelectedListener;

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				if (ignoreNextInput)
				{
					ignoreNextInput = false;
					return;
				}

				T item = getSelectedItem();
				for (EIFormItemListener listener : getListeners())
				{
					listener.onItemValueChanged(item);
				}
				if (EISpinnerFormItem.this.onItemSelectedListener != null)
				{
					EISpinnerFormItem.this.onItemSelectedListener.onItemSelected(item);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
	}

	/**
	 * @param ignoreNextInput true to leave the next selection unreported, such as the one the
	 *                        spinner makes on its first layout
	 */
	public void setOnItemSelectedListener(OnItemSelectedListener<T> onItemSelectedListener, boolean ignoreNextInput)
	{
		this.onItemSelectedListener = onItemSelectedListener;
		this.ignoreNextInput = ignoreNextInput;
	}

	public void setIgnoreNextInput(boolean ignoreNextInput)
	{
		this.ignoreNextInput = ignoreNextInput;
	}

	@SuppressWarnings("unchecked")
	public T getSelectedItem()
	{
		return (T) spinner.getSelectedItem();
	}

	@Override
	public Spinner getWidget()
	{
		return spinner;
	}

	@Override
	public Object getObject()
	{
		return getSelectedItem();
	}

	@Override
	public Object getValue()
	{
		return getSelectedItem();
	}

	@Override
	public void saveValue()
	{
		setRawRestoreValue(spinner.getSelectedItemPosition());
	}

	@Override
	public boolean isEmpty()
	{
		return spinner.getSelectedItem() == null;
	}

	@Override
	public void setValueFrom(EIGenericFormItem sameItem)
	{
		spinner.setSelection((Integer) sameItem.getRawRestoreValue());
	}
}
