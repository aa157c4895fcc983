package com.ei.controls.fragments.templates;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.ei.R;
import com.ei.controls.fragments.EIFragment;
import com.ei.form.EIForm;
import com.ei.form.error.EIFormError;
import com.ei.form.item.EICheckboxFormItem;
import com.ei.form.item.EIGenericFormItem;
import com.ei.form.item.EIRequestActivityForResultInterface;
import com.ei.form.item.EISpinnerFormItem;
import com.ei.form.item.EITextInputFormItem;
import com.ei.form.item.EITextViewFormItem;
import com.ei.form.item.type.EIButtonType;

import java.util.ArrayList;

/**
 * Form screen. The layout from getFormLayout() must hold a ViewGroup R.id.holder_VG: each row
 * (getViewRoot) and each button holder is added to it in call order, and the rows' items are kept
 * in eiForm. An optional ViewGroup R.id.empty_holder_VG shows getEmptyView() while the form has
 * no item.
 * <p>
 * The validate button runs validateForm(), which ends in formWasValidated() or
 * formValidationFailed(errors); the other buttons call buttonClicked(button, type).
 * </p>
 */
public abstract class EIFormFragmentTemplate extends EIFragment
{
	protected EIForm eiForm = new EIForm();

	private ViewGroup formHolder;
	private ViewGroup emptyViewHolder;
	/**
	 * Items of the previous view, kept while the view is rebuilt when fixFormLifecycle() is true.
	 */
	private ArrayList<EIGenericFormItem> previousItems;
	/**
	 * Items waiting for an activity result, by request code.
	 */
	private final SparseArray<EIRequestActivityForResultInterface> activityResultItems = new SparseArray<EIRequestActivityForResultInterface>();

	public EIForm getEiForm()
	{
		return eiForm;
	}

	/**
	 * @return id of the layout of the form
	 */
	public int getFormLayout()
	{
		return R.layout.holder_form_default;
	}

	/**
	 * @return layout of the validate button, used instead of the button layout given to
	 *         addValidateModifyCancelButtons; null to use that one
	 */
	public Integer getValidateButtonLayoutId()
	{
		return null;
	}

	/**
	 * True when the form keeps its item values itself while its view is rebuilt, for instance
	 * because its inputs share one view id: the views inside R.id.holder_VG then save no state
	 * and each new item takes the saved value of the item at the same place in the previous
	 * view. False by default.
	 */
	protected boolean fixFormLifecycle()
	{
		return false;
	}

	/**
	 * Whether the soft keyboard is shown when the form appears; false by default.
	 */
	protected boolean shouldDisplayKeyboardOnCreation()
	{
		return false;
	}

	/**
	 * @return the view shown in R.id.empty_holder_VG while the form has no item, or null
	 */
	public View getEmptyView()
	{
		return LayoutInflater.from(getEIResourcesContext()).inflate(R.layout.lisa_progressbar, null);
	}

	// ////////
	// Lifecycle
	// ////////

	/**
	 * A new view starts a new form: the items are added again with their rows.
	 */
	@Override
	public View onCreateMainView(LayoutInflater inflater, ViewGroup container)
	{
		View view = inflater.inflate(getFormLayout(), container, false);
		eiForm = new EIForm();

		formHolder = (ViewGroup) view.findViewById(R.id.holder_VG);
		if (fixFormLifecycle())
		{
			formHolder.setSaveFromParentEnabled(false);
		}

		emptyViewHolder = (ViewGroup) view.findViewById(R.id.empty_holder_VG);
		View emptyView = emptyViewHolder != null ? getEmptyView() : null;
		if (emptyView != null)
		{
			emptyViewHolder.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		else
		{
			emptyViewHolder = null;
		}
		updateEmptyView();

		// Only the state part of the soft input mode is set; the adjust part is kept.
		if (getActivity() != null)
		{
			Window window = getActivity().getWindow();
			int adjust = window.getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
			window.setSoftInputMode(adjust | (shouldDisplayKeyboardOnCreation() ? WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
					: WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN));
		}

		return view;
	}

	@Override
	public void onDestroyView()
	{
		if (fixFormLifecycle())
		{
			for (EIGenericFormItem item : eiForm.getItems())
			{
				item.saveValue();
			}
			previousItems = eiForm.getItems();
		}
		super.onDestroyView();
	}

	/**
	 * Runs once the rebuilt view has its items, so the values saved in onDestroyView go back to
	 * the items of the same class at the same place. An item that saved nothing keeps its value.
	 */
	@Override
	public void onViewStateRestored(Bundle savedInstanceState)
	{
		super.onViewStateRestored(savedInstanceState);

		if (previousItems != null)
		{
			ArrayList<EIGenericFormItem> items = eiForm.getItems();
			for (int i = 0; i < items.size() && i < previousItems.size(); i++)
			{
				EIGenericFormItem previous = previousItems.get(i);
				if (previous.getClass() == items.get(i).getClass() && previous.getRawRestoreValue() != null)
				{
					// Copied too, for items that restore from their own saved value.
					items.get(i).setRawRestoreValue(previous.getRawRestoreValue());
					items.get(i).setValueFrom(previous);
				}
			}
			previousItems = null;
		}
	}

	private void updateEmptyView()
	{
		if (emptyViewHolder != null)
		{
			emptyViewHolder.setVisibility(eiForm.getItems().isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	// ////////
	// Validation
	// ////////

	/**
	 * Checks every item, then calls formWasValidated() or formValidationFailed(errors).
	 */
	public void validateForm()
	{
		ArrayList<EIFormError> errors = new ArrayList<EIFormError>();

		if (eiForm.isValid(errors))
		{
			formWasValidated();
		}
		else
		{
			formValidationFailed(errors);
		}
	}

	public abstract void formWasValidated();

	/**
	 * Puts each item in error with the message of its error.
	 */
	public void formValidationFailed(ArrayList<EIFormError> errors)
	{
		for (EIFormError error : errors)
		{
			error.getItem().setInError(true);
			error.getItem().setErrorMessage(error.getErrorMessage());
		}
	}

	/**
	 * Called by the modify and cancel buttons; does nothing by default.
	 */
	public void buttonClicked(Button button, EIButtonType buttonType)
	{
	}

	// ////////
	// Items
	// ////////

	/**
	 * Inflates a row layout and adds it at the end of R.id.holder_VG.
	 */
	public View getViewRoot(int layoutId)
	{
		View view = LayoutInflater.from(getEIResourcesContext()).inflate(layoutId, formHolder, false);
		formHolder.addView(view);
		return view;
	}

	/**
	 * Like getViewRoot, and shows the title in the row's TextView R.id.title_TV when it has one.
	 */
	public View getViewRootAndSetTitle(int layoutId, String title)
	{
		View view = getViewRoot(layoutId);
		View titleView = view.findViewById(R.id.title_TV);
		if (titleView instanceof TextView)
		{
			((TextView) titleView).setText(title);
		}
		return view;
	}

	public <T extends EIGenericFormItem> T addEiFormItem(T item)
	{
		eiForm.addItem(item);
		updateEmptyView();
		return item;
	}

	public EITextInputFormItem addTextInputItem(EITextInputFormItem item)
	{
		return addEiFormItem(item);
	}

	public EITextViewFormItem addTextItem(EITextViewFormItem item)
	{
		return addEiFormItem(item);
	}

	/**
	 * Adds a text row; the layout shows the text in its TextView R.id.title_TV.
	 */
	public EITextViewFormItem addText(int layoutId, String text)
	{
		View view = getViewRoot(layoutId);
		EITextViewFormItem item = new EITextViewFormItem((TextView) view.findViewById(R.id.title_TV), view);
		item.setInputText(text);
		return addTextItem(item);
	}

	public EITextInputFormItem addTextInput(int layoutId, String label, String hint)
	{
		return addTextInputItem(getTextInput(layoutId, label, hint, null));
	}

	/**
	 * Builds, without adding it to the form, a text input from a row holding an EditText
	 * R.id.input_ET, an optional title R.id.title_TV and, when units is not null, a TextView
	 * R.id.unit_TV.
	 */
	public EITextInputFormItem getTextInput(int layoutId, String label, String hint, String units)
	{
		View view = getViewRootAndSetTitle(layoutId, label);
		EditText editText = (EditText) view.findViewById(R.id.input_ET);
		editText.setHint(hint);

		if (units != null)
		{
			TextView unit = (TextView) view.findViewById(R.id.unit_TV);
			unit.setText(units);
			unit.setVisibility(View.VISIBLE);
		}

		return new EITextInputFormItem(editText, (TextView) view.findViewById(R.id.title_TV), view);
	}

	/**
	 * Adds a row whose CheckBox checkboxId shows the label.
	 */
	public EICheckboxFormItem addCheckbox(int layoutId, String label, Boolean checked, int checkboxId)
	{
		View view = getViewRoot(layoutId);
		CheckBox checkBox = (CheckBox) view.findViewById(checkboxId);
		checkBox.setText(label);
		checkBox.setChecked(checked);
		return addEiFormItem(new EICheckboxFormItem(checkBox, view));
	}

	/**
	 * Adds a row holding a Spinner R.id.spid_technical_input and an optional title R.id.title_TV
	 * showing the hint.
	 */
	public <T> EISpinnerFormItem<T> addSpinner(int layoutId, String hint, SpinnerAdapter adapter, EISpinnerFormItem.OnItemSelectedListener<T> listener)
	{
		View view = getViewRootAndSetTitle(layoutId, hint);
		Spinner spinner = (Spinner) view.findViewById(R.id.spid_technical_input);
		spinner.setAdapter(adapter);
		View title = view.findViewById(R.id.title_TV);
		return addEiFormItem(new EISpinnerFormItem<T>(spinner, title instanceof TextView ? (TextView) title : null, view, listener));
	}

	// ////////
	// Buttons
	// ////////

	/**
	 * Same as the other overload, with button layouts whose root is the Button.
	 */
	public void addValidateModifyCancelButtons(int holderLayoutId, int buttonLayoutId, String validateText, String cancelText, String modifyText)
	{
		addValidateModifyCancelButtons(holderLayoutId, buttonLayoutId, View.NO_ID, validateText, cancelText, modifyText);
	}

	/**
	 * Adds a button holder row, then one button per non-null text: validate, modify, cancel.
	 *
	 * @param holderLayoutId layout of the ViewGroup holding the buttons
	 * @param buttonLayoutId layout of one button; getValidateButtonLayoutId() wins for validate
	 * @param buttonId id of the Button in the button layout, View.NO_ID when it is the root
	 */
	public void addValidateModifyCancelButtons(int holderLayoutId, int buttonLayoutId, int buttonId, String validateText, String cancelText, String modifyText)
	{
		ViewGroup holder = (ViewGroup) getViewRoot(holderLayoutId);
		Integer validateLayoutId = getValidateButtonLayoutId();

		addButton(holder, validateLayoutId != null ? validateLayoutId : buttonLayoutId, buttonId, validateText, EIButtonType.VALIDATE);
		addButton(holder, buttonLayoutId, buttonId, modifyText, EIButtonType.MODIFY);
		addButton(holder, buttonLayoutId, buttonId, cancelText, EIButtonType.CANCEL);
	}

	private void addButton(ViewGroup holder, int layoutId, int buttonId, String text, final EIButtonType type)
	{
		if (text == null)
		{
			return;
		}

		View view = LayoutInflater.from(getEIResourcesContext()).inflate(layoutId, holder, false);
		holder.addView(view);

		final Button button = (Button) (buttonId == View.NO_ID ? view : view.findViewById(buttonId));
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (type == EIButtonType.VALIDATE)
				{
					validateForm();
				}
				else
				{
					buttonClicked(button, type);
				}
			}
		});
	}

	// ////////
	// Activity results
	// ////////

	/**
	 * Starts an activity whose result goes back to the given item.
	 */
	public void requestStartActivityForResult(Intent intent, int requestCode, EIRequestActivityForResultInterface item)
	{
		activityResultItems.put(requestCode, item);
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		EIRequestActivityForResultInterface item = activityResultItems.get(requestCode);

		if (item != null)
		{
			activityResultItems.remove(requestCode);
			item.onActivityResult(requestCode, resultCode, data);
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
