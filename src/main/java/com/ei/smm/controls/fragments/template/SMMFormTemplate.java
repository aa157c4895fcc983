/*
 * Form-fragment template built around a shared SMMFragCommonImpl, which takes view setup, the
 * error-reload layout and the web-service callbacks, always ahead of the superclass. Most
 * text-input helpers funnel through addTextInput(title, hint, inputType), which inflates
 * material_formitem_textinput via getTextInput and then applies the input type. The amount and
 * icon variants then adjust the unit_TV or picto_IV views of the returned item. getTextInput
 * switches between a TextInputLayout floating hint and a plain title/hint setup, depending on
 * whether the layout contains input_TIL. Validation first clears every item's error state, and
 * validate/cancel buttons appear only when a subclass calls addValidateCancelButtons.
 */
package com.ei.smm.controls.fragments.template;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ei.form.item.EICheckboxFormItem;
import com.ei.form.item.EIGenericFormItem;
import com.ei.form.item.EISpinnerFormItem;
import com.ei.form.item.EITextInputFormItem;
import com.ei.smm.R;
import com.ei.smm.controls.fragments.common.SMMFragCommonImpl;
import com.ei.smm.form.SMMSpinnerAdapter;
import com.ei.smm.form.item.SMMTextInputFormItem;
import com.ei.spidengine.bo.SpidAction;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.controls.templates.SpidFormFragmentTemplate;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.WebServiceException;

import java.util.List;

public abstract class SMMFormTemplate extends SpidFormFragmentTemplate {
    /**
     * Delay in milliseconds before the TextInputLayout hint animation is switched on in
     * getTextInput.
     */
    protected final long TEXT_INPUT_LAYOUT_ANIMATION_DELAY = 500;
    private final SMMFragCommonImpl commonFragImpl = new SMMFragCommonImpl(this);

    /**
     * The superclass request for validate/cancel buttons adds nothing here; subclasses place them
     * through addValidateCancelButtons.
     */
    @Override
    protected void onValidateCancelButtonsRequested(SpidAction validateAction, SpidAction cancelAction) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        commonFragImpl.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Integer getValidateButtonLayoutId() {
        return R.layout.common_formitem_button_validation_accent;
    }

    @Override
    public int getErrorReloadLayoutId() {
        return commonFragImpl.getErrorReloadLayoutId();
    }

    @Override
    public boolean willDisplayASpidView() {
        return commonFragImpl.willDisplayASpidView();
    }

    @Override
    public void onError(WebServiceException exception, WebService service) {
        commonFragImpl.onError(exception, service);
        super.onError(exception, service);
    }

    @Override
    public void onServiceStarted(WebService webservice) {
        commonFragImpl.onServiceStarted(webservice);
        super.onServiceStarted(webservice);
    }

    @Override
    public void onServiceFinished(WebService webService) {
        commonFragImpl.onServiceFinished(webService);
        super.onServiceFinished(webService);
    }

    /**
     * The dynamic-refresh hooks and the per-item error and visibility hooks below all have empty
     * bodies in this template.
     */
    @Override
    public void onDynamicRefreshRunning() {
    }

    @Override
    public void onDynamicRefreshOver() {
    }

    @Override
    public void onDynamicRefreshError(View.OnClickListener onClickListener) {
    }

    @Override
    public void updateErrorState(SpidItem item, View view) {
    }

    @Override
    public void updateVisibilityState(SpidItem item, View view) {
    }

    /**
     * With no hint, the title later becomes the TextInputLayout's floating hint in getTextInput.
     */
    public EITextInputFormItem addTextInput(String title) {
        return addTextInput(title, null, EITextInputFormItem.EIInputType.DEFAULT);
    }

    public EITextInputFormItem addTextInput(String title, String hint) {
        return addTextInput(title, hint, EITextInputFormItem.EIInputType.DEFAULT);
    }

    public EITextInputFormItem addAmountTextInput(String title, @Nullable String units) {
        return addAmountTextInput(title, null, units);
    }

    public EITextInputFormItem addAmountTextInput(String title, @Nullable String hint, @Nullable String units) {
        // Units only need to be non-null here, so "" still shows unit_TV, with empty text; null
        // leaves unit_TV as the layout defines it.
        EITextInputFormItem item = addTextInput(title, hint, EITextInputFormItem.EIInputType.DECIMAL);
        if (units != null) {
            TextView unit = (TextView) item.getLayout().findViewById(R.id.unit_TV);
            unit.setVisibility(View.VISIBLE);
            unit.setText(units);
        }
        return item;
    }

    public EITextInputFormItem addDecimalTextInput(String title) {
        return addTextInput(title, null, EITextInputFormItem.EIInputType.DECIMAL);
    }

    public EITextInputFormItem addNumericTextInput(String title) {
        return addTextInput(title, null, EITextInputFormItem.EIInputType.NUMERIC);
    }

    public EITextInputFormItem addMultiLineTextInput(String title) {
        return addTextInput(title, null, EITextInputFormItem.EIInputType.MULTILINE);
    }

    public EITextInputFormItem addEmail(String title) {
        return addTextInput(title, null, EITextInputFormItem.EIInputType.EMAIL);
    }

    public EITextInputFormItem addLogin(String title) {
        // Login and password inputs also get a leading icon through the pictoId overload.
        return addTextInput(title, null, EITextInputFormItem.EIInputType.LOGIN, R.drawable.ic_person);
    }

    public EITextInputFormItem addPassword(String title) {
        return addTextInput(title, null, EITextInputFormItem.EIInputType.PASSWORD, R.drawable.ic_lock);
    }

    public EITextInputFormItem addTextInput(String title, @Nullable String hint, EITextInputFormItem.EIInputType inputType, int pictoId) {
        EITextInputFormItem item = addTextInput(title, hint, inputType);
        // The inflated layout must contain picto_IV; the icon is tinted with
        // textInputLayoutIconTint so it matches the input styling.
        ImageView picto = (ImageView) item.getLayout().findViewById(R.id.picto_IV);
        picto.setImageResource(pictoId);
        picto.setVisibility(View.VISIBLE);
        picto.setColorFilter(ContextCompat.getColor(getEIResourcesContext(), R.color.textInputLayoutIconTint));
        return item;
    }

    public EITextInputFormItem addTextInput(String title, @Nullable String hint, EITextInputFormItem.EIInputType inputType) {
        // Every overload that takes an input type ends here, using the material layout, and
        // applies the type after the view is built.
        EITextInputFormItem item = addTextInput(R.layout.material_formitem_textinput, title, hint);
        item.applyType(inputType);
        return item;
    }

    @Override
    public EITextInputFormItem addTextInput(final int layoutId, String label, String hint) {
        // Units are passed as null, so getTextInput leaves unit_TV as the layout defines it; the
        // built item goes through addTextInputItem, whose result is returned.
        return addTextInputItem(getTextInput(layoutId, label, hint, null));
    }

    @Override
    public EITextInputFormItem getTextInput(final int layoutId, String label, String hint, String units) {
        View view = getViewRootAndSetTitle(layoutId, label);

        EditText editText = (EditText) view.findViewById(R.id.input_ET);

        TextView titleTV = (TextView) view.findViewById(R.id.title_TV);

        if (units != null) {
            TextView unit = (TextView) view.findViewById(R.id.unit_TV);
            // Null units and "" both leave unit_TV untouched; only non-empty text, e.g. "kg",
            // makes it visible with that text.
            if (!"".equals(units)) {
                unit.setVisibility(View.VISIBLE);
                unit.setText(units);
            }
        }

        final View textInputLayout = view.findViewById(R.id.input_TIL);
        if (textInputLayout != null) { // The view uses TextInputLayout
            // Enabling hint animation after a delay
            textInputLayout.postDelayed(new Runnable() {
                // The Runnable casts input_TIL to TextInputLayout, so any layout with that id must
                // use that type.
                @Override
                public void run() {
                    ((TextInputLayout) textInputLayout).setHintAnimationEnabled(true);
                }
            }, TEXT_INPUT_LAYOUT_ANIMATION_DELAY);

            // With label "Amount" and hint "0.00", hint_title shows "Amount" and the floating hint
            // shows "0.00"; with a null hint, "Amount" itself becomes the floating hint.
            if (hint != null) {
                TextView hintTitleTV = (TextView) view.findViewById(R.id.hint_title);
                hintTitleTV.setVisibility(View.VISIBLE);
                hintTitleTV.setText(label);

                ((TextInputLayout) textInputLayout).setHint(hint);
            } else {
                ((TextInputLayout) textInputLayout).setHint(label);
            }
        } else {
			/* Restoring the default behavior of the label if the current view doesn't use TextInputLayout */
            if (titleTV != null) {
                // Layouts without TextInputLayout may also lack title_TV, so the label is set only
                // when the view exists.
                titleTV.setText(label);
            }
            // A null hint becomes "" so the EditText shows no hint text.
            editText.setHint(hint == null ? "" : hint);
        }

        // titleTV may be null here for layouts without title_TV.
        return new SMMTextInputFormItem(editText, titleTV, view);
    }

    public EICheckboxFormItem addCheckbox(String label, Boolean checked) {
        return addCheckbox(R.layout.material_formitem_checkbox, label, checked, R.id.spid_technical_input);
    }

    public <T> EISpinnerFormItem<T> addSpinner(String hint, List<T> itemList, EISpinnerFormItem.OnItemSelectedListener<T> itemSelectedListener) {
        // The raw list is wrapped in SMMSpinnerAdapter, and the hint is passed on together with
        // the material spinner layout.
        return addSpinner(R.layout.material_formitem_spinner, hint, new SMMSpinnerAdapter(itemList), itemSelectedListener);
    }

    @Override
    public void validateForm() {
        // Clearing every item first means no error from an earlier attempt stays on an item unless
        // super.validateForm() sets it again.
        for (EIGenericFormItem formItem : eiForm.getItems()) {
            formItem.setErrorMessage(null);
            formItem.setInError(false);
        }

        super.validateForm();
    }

    public void addValidateCancelButtons(String validateBtTitle, String cancelBtTitle) {
        // Uses the plain validation button layout, not the accent layout that
        // getValidateButtonLayoutId returns, and passes null as the last argument.
        addValidateModifyCancelButtons(R.layout.common_formitem_button_holder,
                R.layout.common_formitem_button_validation, validateBtTitle, cancelBtTitle, null);
    }

    public void addFloatingActionButton(int iconResId, SMMFragCommonImpl.FABListener fabListener) {
        commonFragImpl.addFloatingActionButton(iconResId, fabListener);
    }
}
