package com.ei.form.requirements;

import android.widget.CheckBox;

import com.ei.form.error.EIFormError;

/**
 * <q>See</q> {@link EIRequirement}.
 * <p>
 *     Check if a CheckBox is checked
 * </p>
 */
public class EICheckedRequirement extends EIRequirement {
    /**
     * Indicate if the checkbox must be checked or not.
     */
    private final boolean mustBeChecked;

    /**
     * <q>See</q> {@link EIRequirement}.
     * @param mustBeChecked Indicate if the checkbox must be checked or not.
     */
    public EICheckedRequirement(boolean mustBeChecked) {
        this.mustBeChecked = mustBeChecked;
    }

    /**
     * null and any object that is not a CheckBox pass. When mustBeChecked is false, only an
     * unchecked box is valid, so a checked one fails.
     */
    @Override
    public boolean isObjectValid(Object object, EIFormError error) {

        // Objects that are not a CheckBox are always valid, otherwise its state must match mustBeChecked
        return !(object instanceof CheckBox) || ((CheckBox) object).isChecked() == mustBeChecked;
    }
}
