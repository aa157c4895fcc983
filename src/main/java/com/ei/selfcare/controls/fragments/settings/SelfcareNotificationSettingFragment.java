/*
 * Notification settings form: a subtitle followed by three custom checkbox rows, one per
 * notification category, each seeded from its SelfcarePreferences flag. Each row is built from its
 * own layout and wrapped in an EICheckboxFormItem so the form holds it like any other item.
 * Tapping anywhere on a row toggles its checkbox. Nothing is stored until validation, which writes
 * the three flags and shows a confirmation dialog.
 */
package com.ei.selfcare.controls.fragments.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ei.form.item.EICheckboxFormItem;
import com.ei.selfcare.R;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.smm.controls.fragments.template.SMMFormTemplate;

public class SelfcareNotificationSettingFragment extends SMMFormTemplate {
    private EICheckboxFormItem category1Checkbox;
    private EICheckboxFormItem category2Checkbox;
    private EICheckboxFormItem category3Checkbox;

    @Override
    public int getFormLayout() {
        return R.layout.holder_form_default;
    }

    @Override
    public void onViewCreatedWithCache(View inflatedView, Bundle savedInstance) {
        super.onViewCreatedWithCache(inflatedView, savedInstance);
        fillForm();
    }

    private void fillForm() {
        addText(R.layout.material_formitem_textview, getEIString(R.string.selfcare_settings_alerts_subtitle));
        category1Checkbox = addEiFormItem(getSettingsCheckbox(R.string.selfcare_settings_alerts_category_1, R.string.selfcare_settings_alerts_category_1_detail, SelfcarePreferences.isNotificationType1Enabled()));
        category2Checkbox = addEiFormItem(getSettingsCheckbox(R.string.selfcare_settings_alerts_category_2, R.string.selfcare_settings_alerts_category_2_detail, SelfcarePreferences.isNotificationType2Enabled()));
        category3Checkbox = addEiFormItem(getSettingsCheckbox(R.string.selfcare_settings_alerts_category_3, R.string.selfcare_settings_alerts_category_3_detail, SelfcarePreferences.isNotificationType3Enabled()));

        addValidateCancelButtons(getEIString(R.string.common_action_validate), null);
    }

    /**
     * Builds one row from settings_form_checkbox, taking the title and detail text from string
     * resources. The checked argument is unboxed by setChecked, so it must not be null.
     */
    private EICheckboxFormItem getSettingsCheckbox(int titleRes, int descriptionRes, Boolean checked) {
        View itemView = getViewRoot(R.layout.settings_form_checkbox);

        // Declared final so the row's click listener below can capture it.
        final CheckBox checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
        checkbox.setChecked(checked);

        TextView tv = (TextView) itemView.findViewById(R.id.title_TV);
        tv.setText(titleRes);

        TextView descriptionTV = (TextView) itemView.findViewById(R.id.description_TV);
        descriptionTV.setText(descriptionRes);

        itemView.setClickable(true);
        // The whole row becomes clickable and flips the checkbox, so tapping the title or
        // description changes the setting as well; e.g. a checked box becomes unchecked after one
        // tap on its text.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkbox.setChecked(!checkbox.isChecked());
            }
        });

        // The item pairs the checkbox with the full row view, keeping the control and its
        // container together in the form.
        return new EICheckboxFormItem(checkbox, itemView);
    }

    @Override
    public void formWasValidated() {
        // Each category is saved independently from its own row's current state, so any
        // combination of the three flags can be stored.
        SelfcarePreferences.setNotificationType1Enabled(category1Checkbox.isChecked());
        SelfcarePreferences.setNotificationType2Enabled(category2Checkbox.isChecked());
        SelfcarePreferences.setNotificationType3Enabled(category3Checkbox.isChecked());

        showDefaultInfoDialog(getEIString(R.string.selfcare_changes_saved));
    }
}
