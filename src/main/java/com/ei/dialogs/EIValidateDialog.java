/*
 * Builds a confirmation dialog fragment with an optional title and message, a validate button, an
 * optional cancel button and an optional later button. newInstance stores everything through
 * setters on the EIDialog base. onCreateView restores any saved state, inflates layoutId and fills
 * the views from those inherited fields. Each button click is sent to okWasPressed,
 * cancelWasPressed or laterWasPressed, and the dialog then dismisses itself. newInstance never
 * sets laterText, so setLaterText must be called before the view is created for the later button
 * to appear.
 */
package com.ei.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ei.R;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.dialogs.listener.EIValidateLaterDialogListener;

public class EIValidateDialog extends EIDialog implements View.OnClickListener {

    /**
     * Assigned only when message is non-null, so getMessageTextView returns null for a dialog
     * without a message or before its view exists.
     */
    private TextView messageTextView;

    private Button validateButton = null;
    private Button cancelButton = null;
    private Button laterButton = null;

    /**
     * Null by default; the later button is shown and wired only if this is set before onCreateView
     * runs.
     */
    private String laterText = null;

    /**
     * Creates a new instance of Validate dialog
     *
     *
     * @param title title
     * @param message message
     * @param validateText text on validate button
     * @param cancelText text on cancel button
     * @param layoutId layout to inflate
     * @param validateDialogListener listener
     * @return dialog
     */
    public static EIValidateDialog newInstance(CharSequence title, CharSequence message,
                                               CharSequence validateText, CharSequence cancelText,
                                               int layoutId,
                                               EIValidateDialogListener validateDialogListener) {
        // This path never sets laterText, so a dialog built only through newInstance gets no later
        // button.
        EIValidateDialog frag = new EIValidateDialog();
        frag.setTitle(title);
        frag.setMessage(message);
        frag.setValidateText(validateText);
        frag.setCancelText(cancelText);
        frag.setLayoutId(layoutId);
        frag.setDialogListener(validateDialogListener);

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // State is restored before anything is inflated, so after recreation the title, text and
        // layout fields read below hold their saved values.
        if(savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }

        // With a non-null container, inflate attaches the layout to it and returns the container,
        // so the findViewById calls below search that container.
        ViewGroup layout = (ViewGroup)inflater.inflate(layoutId, container);

        // Visibility is forced to VISIBLE only when a title exists; otherwise the title view keeps
        // whatever visibility the layout gives it.
        if(title != null) {
            TextView titleTextview = (TextView)layout.findViewById(R.id.title);
            titleTextview.setText(title);
            titleTextview.setVisibility(View.VISIBLE);
        }

        if(message != null) {
            messageTextView = (TextView)layout.findViewById(R.id.message);
            messageTextView.setText(message);
            messageTextView.setVisibility(View.VISIBLE);
        }

        // valid button
        validateButton = (Button)layout.findViewById(R.id.validate);
        // The validate button is always configured, so the layout must contain R.id.validate.
        validateButton.setText(validateText);
        validateButton.setOnClickListener(this);


        // cancel button
        if(cancelText != null) {
            // The cancel field is bound only here, and onClick identifies a cancel tap by
            // comparing against this field.
            cancelButton = (Button)layout.findViewById(R.id.cancel);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(cancelText);
            cancelButton.setOnClickListener(this);

        } else if(cancelButton != null){
                // This branch runs only if cancelButton was already assigned by an earlier
                // onCreateView of this instance; on a first creation without cancelText the field
                // stays null and the view keeps its layout visibility.
                cancelButton = (Button)layout.findViewById(R.id.cancel);
                cancelButton.setVisibility(View.GONE);
        }

        // later button
        if(laterText != null) {
            // Same pattern as cancel: the later button is bound and shown only when laterText was
            // set beforehand.
            laterButton = (Button)layout.findViewById(R.id.later);
            laterButton.setVisibility(View.VISIBLE);
            laterButton.setText(laterText);
            laterButton.setOnClickListener(this);

        } else if(laterButton != null) {
            laterButton = (Button)layout.findViewById(R.id.later);
            laterButton.setVisibility(View.GONE);
        }

        addDummyView((ViewGroup) layout.findViewById(R.id.dialog_root));

        return layout;
    }


    /**
     * Returns null when no listener is set or it is of another type; clicks then only dismiss the
     * dialog.
     */
    private EIValidateDialogListener getValidateDialogListener() {
        if(getDialogListener() instanceof EIValidateDialogListener) {
            return (EIValidateDialogListener) getDialogListener();
        }
        return null;
    }

    public TextView getMessageTextView() {
        return messageTextView;
    }

    /**
     * Both getters lock on the dialog instance, and both return null until onCreateView has
     * assigned the buttons.
     */
    public synchronized Button getValidateButton() {
        return validateButton;
    }

    public synchronized Button getCancelButton() {
        return cancelButton;
    }

    public String getLaterText() {
        return laterText;
    }

    /**
     * Must be called before onCreateView; setting it later has no effect on an existing view.
     */
    public void setLaterText(String laterText) {
        this.laterText = laterText;
    }


    @Override
    public void onClick(View view) {

        // The listener is looked up at click time, so replacing it after creation still takes
        // effect.
        EIValidateDialogListener listener = getValidateDialogListener();

        if(listener != null) {
            // Order matters: validate, then cancel, and any other clicked view is treated as the
            // later button, but only if the listener also implements
            // EIValidateLaterDialogListener.
            if(view.equals(validateButton)) {
                listener.okWasPressed(this);
            } else if(view.equals(cancelButton)) {
                listener.cancelWasPressed(this);
            } else if(listener instanceof EIValidateLaterDialogListener) {
                ((EIValidateLaterDialogListener)listener).laterWasPressed(this);
            }
        }

        // Runs after the callback in every case, including a missing listener, so the callback
        // sees the dialog still shown.
        dismiss();
    }
}
