/*
 * Developer form that edits two string preferences: an extra cookie and a custom authentication
 * URL. On creation it adds two text inputs and fills them from stored values. Validating stores
 * both inputs under the same keys and pops the back stack. Back press asks whether to save, and
 * the help button shows an info dialog.
 */
package com.ei.smm.controls.fragments.dev;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ei.dialogs.EIDialog;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.form.item.EITextInputFormItem;
import com.ei.form.item.type.EIButtonType;
import com.ei.preferences.NullPreferencesException;
import com.ei.smm.R;
import com.ei.smm.controls.fragments.template.SMMFormTemplate;

/**
 * Advanced configuration for devident
 */
public class SMMAdvancedConfigFragment extends SMMFormTemplate {

    /**
     * Assigned in onViewCreatedWithCache; formWasValidated reads both, so validation must not come
     * before view creation.
     */
    private EITextInputFormItem cookieInput;
    private EITextInputFormItem customAuthInput;

    @Override
    public void onViewCreatedWithCache(View v, Bundle onSavedInstanceState) {
        super.onViewCreatedWithCache(v, onSavedInstanceState);

        cookieInput = addTextInput(getEIString(R.string.smm_devident_cookie));
        customAuthInput = addTextInput(getEIString(R.string.smm_devident_ide_url));

        try {
            // The (String) cast on null selects the String overload of retrieveObject. If
            // preferences are unavailable the exception is swallowed and both inputs stay empty.
            cookieInput.setInputText(getPreferences().retrieveObject("com.ei.smm.utils.DevIdentUtils.ADDITIONAL_COOKIE", (String) null));
            customAuthInput.setInputText(getPreferences().retrieveObject("com.ei.smm.utils.DevIdentUtils.CUSTOM_AUTH_URL", (String) null));
        }
        catch (NullPreferencesException e) {
        }

        addValidateModifyCancelButtons(R.layout.common_formitem_button_holder, R.layout.common_formitem_button_validation, getEIString(R.string.common_action_validate), getEIString(R.string.smm_devident_help), null);
    }

    @Override
    public void formWasValidated() {
        super.formWasValidated();
        try {
            // Keys must match the ones read in onViewCreatedWithCache, or saved values will not be
            // shown next time.
            getPreferences().storeObject("com.ei.smm.utils.DevIdentUtils.ADDITIONAL_COOKIE", cookieInput.getInputText());
            getPreferences().storeObject("com.ei.smm.utils.DevIdentUtils.CUSTOM_AUTH_URL", customAuthInput.getInputText());
        }
        catch (NullPreferencesException e) {
        }
        // Pops even when storing failed, so the screen closes either way.
        getEIActivity().popToLastBackStack();
    }

    @Override
    public void buttonClicked(Button button, EIButtonType buttonType) {
        // Shows the advanced help for whichever button is reported here, without checking
        // buttonType.
        showDefaultInfoDialog(getEIString(R.string.smm_devident_advanced_help));
    }

    @Override
    public boolean onBackPressed() {
        // OK saves and leaves, Cancel leaves without saving, and dismissing the dialog keeps the
        // form open.
        showDefaultValidateDialog(getEIString(R.string.smm_devident_advanced_save), new EIValidateDialogListener() {

            @Override
            public void okWasPressed(EIDialog dialog) {
                formWasValidated();
            }

            @Override
            public void cancelWasPressed(EIDialog dialog) {
                getEIActivity().popToLastBackStack();
            }

            @Override
            public void dialogWasDismissed(EIDialog dialog) {
            }
        });
        // Always consumes the back press; leaving the screen only happens through the dialog's
        // buttons.
        return true;
    }
}
