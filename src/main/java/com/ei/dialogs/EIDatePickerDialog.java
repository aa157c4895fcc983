package com.ei.dialogs;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ei.R;
import com.ei.containers.Date;
import com.ei.dialogs.listener.EIValidateDialogListener;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * An EIDialog that shows a date picker to choose a date that will be sent back to the parent via
 * its dialog listener. Use this to display a date picker dialog
 */
@SuppressLint("SimpleDateFormat")
public class EIDatePickerDialog extends EIDialog implements View.OnClickListener, DatePicker.OnDateChangedListener {
    Button validateButton =null;
    Button cancelButton =null;
    private Calendar lastDate =null;
    /**
     * Set once the picker reports a change. If it is never set, validation reads the date directly
     * from the picker.
     */
    private boolean onDateChangedCalled;
    private DatePicker datePicker=null;
    private TextView title_TV;
    private String titleDateFormat=null;
    private SimpleDateFormat format = null;
    /**
     * The default is DAY_MONTH_YEAR, whose pattern is null.
     */
    private EIDatePickerFields fields=EIDatePickerFields.DAY_MONTH_YEAR;

    /**
     * Enum for DatePicker's Fields
     */
    public enum EIDatePickerFields {
        SHORT_DAY_MONTH_YEAR("EEE dd MMMM yyyy"),
        DAY_MONTH_YEAR(null),
        MONTH_YEAR("MMMM yyyy"),
        DATE_MONTH_YEAR("dd MMMM yyyy");

        private final String pattern;

        EIDatePickerFields(String pattern) {
            this.pattern=pattern;
        }
        /**
         * @return the date pattern.
         */
        public String getPattern() {
            return pattern;
        }
    }

    /**
     * Factory method to generate a new instance of the fragment given arguments.
     *
     * @param date default Date
     * @param titleDateFormat date format String used for formatting the title of a dialog
     * @param validateText the text for Validation button
     * @param cancelText the text for cancellation button
     * @param layoutId view resource ID
     * @param dialogListener EIDialogListener for receiving calls
     * @param fields fields displayed by the date picker
     * @return a fully configured EIDatePickerDialog
     */
    public static EIDatePickerDialog newInstance(Date date, String titleDateFormat, CharSequence validateText, CharSequence cancelText, int layoutId, EIValidateDialogListener dialogListener, EIDatePickerFields fields) {
        EIDatePickerDialog frag = new EIDatePickerDialog();
        // With no date given, the picker starts at the current date and time.
        Calendar cal=Calendar.getInstance();
        if (date != null)
            cal.setTime(date.getDate());
        frag.setDate(cal);
        frag.setLayoutId(layoutId);
        frag.setValidateText(validateText);
        frag.setCancelText(cancelText);
        frag.setDialogListener(dialogListener);
        frag.setTitleDateFormat(titleDateFormat);
        frag.setFields(fields);
        return frag;
    }

    /**
     * This function makes it possible to change the title dynamically,
     * following a specified date format when the day is updated.
     * @return date format String used for formatting the title of a dialog
     */
    public String getTitleDateFormat() {
        return titleDateFormat;
    }

    /**
     *
     * @param titleDateFormat the date format used for changing the dialog title
     */
    public void setTitleDateFormat(String titleDateFormat) {
        this.titleDateFormat=titleDateFormat;
    }

    /**
     * Fields displayed by the date picker (day, month, year etc.)
     * @return fields displayed by the date picker
     */
    public EIDatePickerFields getFields() {
        return fields;
    }

    /**
     *
     * @param fields specify custom fields that indicate which DataPicker you use to display
     */
    public void setFields(EIDatePickerFields fields) {
        this.fields=fields;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null)
            this.restoreInstanceState(savedInstanceState);
        ViewGroup layout = (ViewGroup)inflater.inflate(this.layoutId, container);
        datePicker=(DatePicker)layout.findViewById(R.id.datepicker);
        // initialize with the given date, or the current date if none
        this.lastDate = this.date;
        if (this.lastDate == null)
            this.lastDate = Calendar.getInstance();

        // Display a specific date format in View Title
        if (this.getTitleDateFormat() != null) {
            // A single SimpleDateFormat is reused for the title and for later day updates.
            // applyPattern keeps it in step if the format string has changed.
            if (format == null)
                format = new SimpleDateFormat(this.getTitleDateFormat());
            else
                format.applyPattern(this.getTitleDateFormat());
            this.title = format.format(this.lastDate.getTime());

            // The day field is only hidden when a title format is set and the fields are
            // MONTH_YEAR.
            if (this.getFields().equals(EIDatePickerFields.MONTH_YEAR)) {
                this.removeDayField();
            }
        }
        else {
            this.title = new Date(lastDate).getFullDate();
        }
        title_TV=(TextView)layout.findViewById(R.id.title);
        TextView message_TV=(TextView)layout.findViewById(R.id.message);
        if (title_TV != null && this.title != null)
            title_TV.setText(this.title);
        if (message_TV != null) {
            if (this.message != null)
                message_TV.setText(this.message);
            else
                message_TV.setVisibility(View.GONE);
        }
        if (this.datePicker != null) {
            // Calendar.MONTH is zero-based, like the picker's month argument, so March is passed
            // as 2 in both.
            this.datePicker.init(this.lastDate.get(Calendar.YEAR), this.lastDate.get(Calendar.MONTH), this.lastDate.get(Calendar.DAY_OF_MONTH), this);
            // Hide the calendar view, only spinners are shown
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                this.datePicker.setCalendarViewShown(false);
        }
        this.validateButton =(Button)layout.findViewById(R.id.validate);
        this.validateButton.setText(this.validateText);
        this.validateButton.setOnClickListener(this);
        this.cancelButton =(Button)layout.findViewById(R.id.cancel);
        this.cancelButton.setText(this.cancelText);
        this.cancelButton.setOnClickListener(this);
        // The dummy view is added last so that it is the final child to be attached.
        addDummyView((ViewGroup)layout.findViewById(R.id.dialog_root));
        return layout;
    }

    private EIValidateDialogListener getValidateDialogListener() {
        // Returns null when the listener is not an EIValidateDialogListener. In that case a click
        // only dismisses the dialog.
        return (this.getDialogListener() instanceof EIValidateDialogListener ? (EIValidateDialogListener)this.getDialogListener() : null);
    }

    @Override
    public void onClick(View view) {
        EIValidateDialogListener listener=this.getValidateDialogListener();
        if (listener != null) {
            if (view.equals(this.validateButton)) {
                this.date = this.lastDate;
                this.datePicker.clearFocus();
                // If onDateChanged never ran, the picker's current values are copied into
                // lastDate. Because date is the same object, the listener sees them through date.
                if (!this.onDateChangedCalled)
                    this.lastDate.set(this.datePicker.getYear(), this.datePicker.getMonth(), this.datePicker.getDayOfMonth());
                listener.okWasPressed(this);
            }
            else
                listener.cancelWasPressed(this);
        }
        // Both buttons dismiss the dialog, whether or not a listener was notified.
        this.dismiss();
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Each field is set on its own, so the time of day in lastDate is kept.
        this.onDateChangedCalled = true;
        this.lastDate.set(Calendar.YEAR, year);
        this.lastDate.set(Calendar.MONTH, monthOfYear);
        this.lastDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        this.updateDayText();
    }

    private void updateDayText() {
        if (this.title_TV != null) {
            //If the day changed, display a specific date format in View Title
            if (this.getTitleDateFormat() != null) {
                if (format == null)
                    format = new SimpleDateFormat(this.getTitleDateFormat());
                else
                    format.applyPattern(this.getTitleDateFormat());
                this.title_TV.setText(format.format(this.lastDate.getTime()));
            }
            else {
                this.title_TV.setText(new Date(this.lastDate).getFullDate());
            }
        }
    }

    // Hides the day field of the DatePicker through its private fields
    private void removeDayField() {
        // Three private field names are tried, each in its own try block, so one failure still
        // lets the others run. Errors are swallowed, and if no name matches, the day stays
        // visible.
        try {
            for (Field f : DatePicker.class.getDeclaredFields()) {
                if ("mDaySpinner".equals(f.getName())) {
                    f.setAccessible(true);
                    Object dayPicker = f.get(this.datePicker);
                    ((View) dayPicker).setVisibility(View.GONE);
                }
            }
        }
        catch (SecurityException | IllegalArgumentException | IllegalAccessException e) {
        }
        try {
            for (Field f : DatePicker.class.getDeclaredFields()) {
                if ("mDaySpinnerInput".equals(f.getName())) {
                    f.setAccessible(true);
                    Object dayPicker = f.get(this.datePicker);
                    ((View) dayPicker).setVisibility(View.GONE);
                }
            }
        }
        catch (SecurityException | IllegalArgumentException | IllegalAccessException e) {
        }
        try {
            for (Field f : DatePicker.class.getDeclaredFields()) {
                if ("mDayPicker".equals(f.getName())) {
                    f.setAccessible(true);
                    Object dayPicker = f.get(this.datePicker);
                    ((View) dayPicker).setVisibility(View.GONE);
                }
            }
        }
        catch (SecurityException | IllegalArgumentException | IllegalAccessException e) {
        }
    }
}
