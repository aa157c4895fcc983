/*
 * Text input item that gives its EditText a password input type unless it already has one;
 * isPasswordInputType is also what stops EITextInputFormItem.saveValue from keeping the text.
 */
package com.ei.form.item;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class EIPasswordFormItem extends EITextInputFormItem {

    public EIPasswordFormItem(final EditText editText, final TextView title, final View layout) {
        super(editText, title, layout);

        if (!isPasswordInputType(editText.getInputType())) {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
    }

    public static final boolean isPasswordInputType(final int inputType) {
        // Only the class and variation bits are kept, so flags such as multi-line do not affect
        // the match; three class and variation pairs count as password.
        final int variation = inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        return variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || variation
                == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || variation
                == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

}
