package com.ei.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TimePicker;

import com.ei.R;
import com.ei.dialogs.listener.EIValidateDialogListener;

import java.util.Calendar;

/**
 * Time picker dialog that reports 24-hour time to an EIValidateDialogListener and always closes
 * after a button press.
 */
public class EITimePickerDialog extends EIDialog implements View.OnClickListener {

    Button validateButton = null;
    Button cancelButton = null;
    private TimePicker timePicker = null;


    /**
     * Creates a new instance of Time picker dialog
     * @param hourOfDay hour of the day
     * @param minute minute
     * @param validateText text on validate button
     * @param cancelText text on cancel button
     * @param layout layout to inflate
     * @param validateDialogListener listener
     * @return dialog
     */
    public static EITimePickerDialog newInstance(int hourOfDay, int minute,
                                                 CharSequence validateText, CharSequence cancelText,
                                                 int layout,
                                                 EIValidateDialogListener validateDialogListener) {

        EITimePickerDialog frag = new EITimePickerDialog();
        // Starts from the current date and time; only the hour and minute are overwritten, so the
        // day and seconds are those at creation.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);


        frag.setDate(cal);
        frag.setLayoutId(layout);
        frag.setValidateText(validateText);
        frag.setCancelText(cancelText);
        frag.setDialogListener(validateDialogListener);

        return frag;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Restored state is applied before layoutId and date are read below.
        if(savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }

        ViewGroup layout = (ViewGroup)inflater.inflate(layoutId, container);

        timePicker = (TimePicker) layout.findViewById(R.id.timepicker);
        // The layout may have no R.id.timepicker view; the hour and minute are then not shown.
        if (timePicker != null) {
            timePicker.setCurrentHour(date.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(date.get(Calendar.MINUTE));
            timePicker.setIs24HourView(true);
        }

        // valid button
        validateButton = (Button)layout.findViewById(R.id.validate);
        validateButton.setText(validateText);
        validateButton.setOnClickListener(this);


        // cancel button
        cancelButton = (Button)layout.findViewById(R.id.cancel);

        cancelButton.setText(cancelText);
        cancelButton.setOnClickListener(this);

        addDummyView((ViewGroup) layout.findViewById(R.id.dialog_root));

        return layout;
    }


    /**
     * Returns null when the listener is missing or of another type, so clicks then only dismiss.
     */
    private EIValidateDialogListener getValidateDialogListener() {
        if(getDialogListener() instanceof EIValidateDialogListener) {
            return (EIValidateDialogListener) getDialogListener();
        }
        return null;
    }


    @Override
    public void onClick(View view) {

        EIValidateDialogListener listener = getValidateDialogListener();

        if(listener != null) {
            // Any view other than the validate button counts as cancel.
            if(view.equals(validateButton)) {
                // The picked time is copied into date before the listener runs, so okWasPressed
                // can read it. Without a time picker, date keeps the time it was given.
                if (timePicker != null) {
                    date.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                    date.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                }

                listener.okWasPressed(this);
            } else {
                listener.cancelWasPressed(this);
            }
        }

        // Runs whether or not a listener is set.
        dismiss();
    }
}
