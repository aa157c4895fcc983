/*
 * Binds an EditText, with an optional clickable title, to a form item whose value and validated
 * object are both the current text. Every text change notifies listeners with the live Editable.
 * saveValue copies the text into rawRestoreValue except for password input types, and setValueFrom
 * writes such a saved string back. applyType maps EIInputType values to Android input types.
 * Keyboard show and hide go through KeyboardUtils.
 */
package com.ei.form.item;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ei.utils.KeyboardUtils;
import com.ei.views.EIStateErrorInterface;

/**
 * {@link EIGenericFormItem} implementation responsible form input text
 */
public class EITextInputFormItem extends EIGenericFormItem implements EIWidgetInterface<EditText>, EIFormItemEditableInterface {

    public static enum EIInputType {
        DEFAULT,
        LOGIN,
        PASSWORD,
        DECIMAL,
        EMAIL,
        NUMERIC,
        MULTILINE,
        NUMERIC_PASSWORD,
        PHONE
    }

    protected final EditText editText;
    /**
     * Only stored and returned; applyType with MULTILINE does not set it.
     */
    protected boolean multiline = false;

    /**
     * Create a new text input form item
     * @param editText input widget
     * @param title title for the item
     * @param layout layout to show
     */
    public EITextInputFormItem(final EditText editText, final TextView title, final View layout) {
        super(layout, title);
        this.editText = editText;

        // Tapping the title moves focus into the field.
        if(title != null) {
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EITextInputFormItem.this.editText.requestFocus();
                }
            });
        }

        // A null editText is tolerated here, but getInputText, getObject, isEmpty and the other
        // accessors dereference it, so they need a non-null widget.
        if(editText != null) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(final Editable editable) {
                    // Listeners receive the Editable itself, which keeps changing with the field;
                    // call toString on it to keep a snapshot.
                    for(EIFormItemListener eiFormItemListener : getListeners()) {
                        eiFormItemListener.onItemValueChanged(editable);
                    }
                }
            });
        }
    }

    /**
     * Return the input text
     * @return input text
     */
    public String getInputText() {
        return editText.getText().toString();
    }

    /**
     * Set input text displayed  in widget
     * @param inputText displayed
     */
    public void setInputText(String inputText) {
        this.editText.setText(inputText);
    }

    @Override
    public Object getObject() {
        // Requirements see the untrimmed text, while isEmpty trims.
        return this.editText.getText().toString();
    }

    @Override
    public EditText getWidget() {
        return editText;
    }

    public boolean isMultiline() {
        return multiline;
    }

    public void setMultiline(boolean multiline) {
        this.multiline = multiline;
    }

    @Override
    public void setValueFrom(EIGenericFormItem sameItem) {
        // Expects the String saved by the other item's saveValue; setValueFrom from a password
        // item passes whatever rawRestoreValue held, since passwords are never saved.
        setInputText((String)sameItem.getRawRestoreValue());
    }

    @Override
    public void saveValue() {

        // Password text is never kept; rawRestoreValue then keeps its previous content, or null if
        // nothing was saved.
        if(!EIPasswordFormItem.isPasswordInputType(getWidget().getInputType())) {
            setRawRestoreValue(getInputText());
        }
    }

    @Override
    public boolean isEmpty() {
        // Whitespace-only text counts as empty: for "  ", trim gives "" of length 0, so the result
        // is true.
        return editText.getText().toString().trim().length() == 0;
    }

    @Override
    public boolean isInError() {
        if(getWidget() instanceof EIStateErrorInterface) {
            // A widget implementing EIStateErrorInterface is the source of truth; otherwise the
            // base flag is used.
            return ((EIStateErrorInterface)getWidget()).isInError();
        } else {
            return super.isInError();
        }
    }


    @Override
    public void setInError(boolean inError) {
        super.setInError(inError);
        if(getWidget() instanceof EIStateErrorInterface) {
            ((EIStateErrorInterface)getWidget()).setInError(inError);
        }

        // The title is flagged as well when it supports an error state, so the label and field
        // change together.
        if(getTitle() instanceof EIStateErrorInterface) {
            ((EIStateErrorInterface)getTitle()).setInError(inError);
        }
    }

    @Override
    public Object getValue() {
        return getInputText();
    }

    @Override
    public void showInputMethod() {
        // Focus is requested first so the keyboard opens for this field.
        getWidget().requestFocus();
        KeyboardUtils.showKeyboard(getWidget());
    }

    @Override
    public void hideInputMethod() {
        KeyboardUtils.hideKeyboard(getWidget());
    }

    @Override
    public EIInputMethod getInputMethod() {
        return EIInputMethod.KEYBOARD;
    }


    /**
     * Apply type to the widget
     * @param type type to apply
     */
    public void applyType(EIInputType type) {

        // Does nothing when there is no widget; DEFAULT has no case and leaves the current input
        // type unchanged.
        if(getWidget() != null) {
            switch (type) {
                case PASSWORD:
                    getWidget().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    break;

                case NUMERIC_PASSWORD:
                    getWidget().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    break;

                case LOGIN:
                    // LOGIN uses the visible-password variation, which isPasswordInputType does
                    // not treat as a password, so saveValue still stores login text.
                    getWidget().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    break;

                case PHONE:
                    getWidget().setInputType(InputType.TYPE_CLASS_PHONE);
                    break;

                case DECIMAL:
                    getWidget().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    break;

                case EMAIL:
                    getWidget().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    break;

                case NUMERIC:
                    // NUMERIC allows a sign but no decimal point, while DECIMAL allows a decimal
                    // point but no sign.
                    getWidget().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    break;

                case MULTILINE:
                    getWidget().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    // Removes the line limit so the field can grow; the multiline field stays
                    // unchanged.
                    getWidget().setMaxLines(Integer.MAX_VALUE);
                    break;
            }
        }
    }
}
