/*
 * Builds the app's standard dialogs through static factories. Each method reads its localized
 * title, message and button labels from the given Context. It passes them, together with a fixed
 * layout resource and any listener, to the matching dialog class. No state is kept between calls,
 * so every call returns a new dialog that the caller still has to display.
 */
package com.ei.smm.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.ei.containers.Date;
import com.ei.dialogs.EIDatePickerDialog;
import com.ei.dialogs.EIInfoDialog;
import com.ei.dialogs.EILoadingDialog;
import com.ei.dialogs.EIProgressDialog;
import com.ei.dialogs.EITimePickerDialog;
import com.ei.dialogs.EIValidateDialog;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.smm.R;

import java.util.Calendar;

/**
 * Utility class to construct dialogs
 */
public class SMMDialogBuilder {

    /**
     * Uses the info title and a single OK label, and passes the message through unchanged.
     */
    public static EIInfoDialog buildInfoDialog(String message, Context context) {
        return EIInfoDialog.newInstance(
                context.getString(R.string.common_message_info),
                message,
                context.getString(R.string.common_ok),
                R.layout.dialog_info);
    }

    /**
     * Uses the same layout and OK button as buildInfoDialog; only the title string differs,
     * marking the message as an error.
     */
    public static EIInfoDialog buildErrorDialog(String message, Context context) {
        return EIInfoDialog.newInstance(
                context.getString(R.string.common_error),
                message,
                context.getString(R.string.common_ok),
                R.layout.dialog_info);
    }

    /**
     * Builds a two-button confirmation with a warning title. The confirm and give-up labels are
     * passed in that order, and the listener is handed to the dialog to receive the user's choice.
     */
    public static EIValidateDialog buildValidateDialog(String message,
                                                       Context context,
                                                       EIValidateDialogListener listener) {
        return EIValidateDialog.newInstance(
                context.getString(R.string.common_warning),
                message,
                context.getString(R.string.common_confirm),
                context.getString(R.string.common_action_giveup),
                R.layout.dialog_validate,
                listener);
    }

    public static EILoadingDialog buildLoadingDialog(Context context) {
        return EILoadingDialog.newInstance(context.getString(R.string.common_loading_message),
            R.layout.dialog_loading);
    }

    /**
     * Pre-selects the given date and shows day, month and year fields. The second argument is
     * passed as null, and the buttons reuse the confirm and give-up labels.
     */
    public static EIDatePickerDialog buildDatePickerDialog(Date date,
                                                           Context context,
                                                           EIValidateDialogListener listener) {
        return EIDatePickerDialog.newInstance(
                date,
                null,
                context.getString(R.string.common_confirm),
                context.getString(R.string.common_action_giveup),
                R.layout.dialog_datepicker,
                listener,
                EIDatePickerDialog.EIDatePickerFields.DAY_MONTH_YEAR);
    }

    public static EITimePickerDialog buildTimePickerDialog(Date date,
                                                           Context context,
                                                           EIValidateDialogListener listener) {
        // Only the hour and minute of the given date reach the picker. The Calendar uses the
        // default time zone and the 24-hour HOUR_OF_DAY field, so a date at 14:30:45 yields 14 and
        // 30, and the seconds are dropped.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date.getDate());
        return EITimePickerDialog.newInstance(
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                context.getString(R.string.common_confirm),
                context.getString(R.string.common_action_giveup),
                R.layout.dialog_timepicker,
                listener);
    }

    /**
     * Return a default progress dialog with custom theme
     */
    public static EIProgressDialog buildDefaultProgressDialog(Context ctx) {
        EIProgressDialog progressDialog = new EIProgressDialog(ctx);
        // Horizontal style gives a progress bar instead of a spinner; the message reuses the
        // loading text of buildLoadingDialog.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(ctx.getString(R.string.common_loading_message));
        return progressDialog;
    }



}
