/*
 * Settings form with three sign-in checkboxes, each seeded from SelfcarePreferences when the view
 * is created and written back only when the form is validated. Two listeners keep the first two
 * boxes consistent: clearing the remember box clears the stay-connected box, and ticking
 * stay-connected ticks remember. On validation, an unticked remember box also blanks the stored
 * password before the three flags are saved. A dialog then confirms the save.
 */
package com.ei.selfcare.controls.fragments.settings;

import android.os.Bundle;
import android.view.View;

import com.ei.form.item.EICheckboxFormItem;
import com.ei.form.item.EIGenericFormItem;
import com.ei.selfcare.R;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.smm.controls.fragments.template.SMMFormTemplate;

public class SelfcareIdentSettingFragment extends SMMFormTemplate {

    private EICheckboxFormItem rememberPasswd;
    private EICheckboxFormItem stayConnected;
    private EICheckboxFormItem autoDisconnect;

    @Override
    public int getFormLayout() {
        return R.layout.holder_form_default;
    }

    @Override
    public void onViewCreatedWithCache(View inflatedView, Bundle savedInstance) {
        super.onViewCreatedWithCache(inflatedView, savedInstance);
        // fillForm runs on every view creation, so the three fields are reassigned to new form
        // items each time the view is rebuilt.
        fillForm();
    }

    private void fillForm() {
        rememberPasswd = addCheckbox(getEIString(R.string.selfcare_ident_remember_passwd), SelfcarePreferences.isRememberPasswd());
        stayConnected = addCheckbox(getEIString(R.string.selfcare_ident_stay_connected), SelfcarePreferences.isStayConnected());

        rememberPasswd.addListener(new EIGenericFormItem.EIFormItemListener() {
            @Override
            public void onItemValueChanged(Object o) {
                // Boolean.FALSE.equals tolerates a null value without throwing, and only an
                // explicit false unticks stay-connected.
                if (Boolean.FALSE.equals(o)) {
                    stayConnected.getWidget().setChecked(false);
                }
            }
        });

        stayConnected.addListener(new EIGenericFormItem.EIFormItemListener() {
            @Override
            public void onItemValueChanged(Object o) {
                if (Boolean.TRUE.equals(o)) {
                    rememberPasswd.getWidget().setChecked(true);
                }
            }
        });

        autoDisconnect = addCheckbox(getEIString(R.string.selfcare_settings_background_dcnx), SelfcarePreferences.isBackgroundDcnx());
        addValidateCancelButtons(getEIString(R.string.common_action_validate), null);
    }

    @Override
    public void formWasValidated() {
        // The password is blanked before the flag is saved, so turning remember off never leaves a
        // stored password behind.
        if (!rememberPasswd.isChecked()) SelfcarePreferences.setPasswd("");

        SelfcarePreferences.setRememberPasswd(rememberPasswd.isChecked());
        SelfcarePreferences.setStayConnected(stayConnected.isChecked());
        SelfcarePreferences.setBackgroundDcnx(autoDisconnect.isChecked());

        showDefaultInfoDialog(getEIString(R.string.selfcare_changes_saved));
    }
}
