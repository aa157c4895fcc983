/*
 * Extends the base text input form item so its error state also appears on a surrounding
 * TextInputLayout, found under the input_TIL id inside the given view. When that layout exists,
 * every text change re-validates the field and updates the error right away, and the error setters
 * keep the layout in step with the base item.
 */
package com.ei.smm.form.item;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ei.form.error.EIFormError;
import com.ei.form.item.EITextInputFormItem;
import com.ei.smm.R;

import java.util.ArrayList;

public class SMMTextInputFormItem extends EITextInputFormItem {

    TextInputLayout til = null;

    public SMMTextInputFormItem(EditText editText, TextView errorMessage, View view) {
        super(editText, errorMessage, view);
        if (view != null) {
            til = (TextInputLayout) view.findViewById(R.id.input_TIL);
        }

        if (til != null) {
            // Live validation is attached only when a TextInputLayout was found.
            editText.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                public void afterTextChanged(Editable s) {
                    // validate and notify error
                    ArrayList<EIFormError> errorList = new ArrayList<>();
                    isValid(errorList);
                    if (errorList.isEmpty()) {
                        setInError(false);
                        setErrorMessage(null);
                    } else {
                        // Only the first collected error is shown: with two failed rules, the
                        // message of the one added first wins.
                        EIFormError error = errorList.get(0);
                        setInError(true);
                        setErrorMessage(error.getErrorMessage());
                    }
                }
            });
        }
    }

    @Override
    public void setInError(boolean inError) {
        // Both overrides call the base first and then copy the same value onto the
        // TextInputLayout, so the two displays stay in step.
        super.setInError(inError);
        if (til != null) {
            til.setErrorEnabled(inError);
        }
    }

    @Override
    public void setErrorMessage(CharSequence error) {
        super.setErrorMessage(error);
        if (til != null) {
            til.setError(error);
        }
    }
}
