package com.ei.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.ei.R;
import com.ei.dialogs.listener.EIDialogListener;
import com.ei.dialogs.listener.EIPrivateDialogListener;
import com.ei.dialogs.view.EIDialogView;
import com.ei.dialogs.view.EIDummyAttachDialogView;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * An simple dialog android Fragment displaying a text based on its parameters
 */
public class EIDialog extends DialogFragment implements EIDialogInterface {
    protected EIDialogView dialogView;
    protected int layoutId;
    protected Calendar date;
    protected CharSequence title,message,validateText,cancelText;
    protected EIDialogListener dialogListener;
    protected EIPrivateDialogListener privateDialogListener;
    /**
     * By default the dialog can be dismissed by a touch outside it, is replaced by the next
     * dialog, and is not waiting.
     */
    private boolean dismissable=true, shouldBeDismissedByNextDialog = true , isWaiting =false;
    /**
     * -1 means no attach attempt has been timed yet. Both show methods reset it, so the 5 second
     * window starts again with every display.
     */
    private long firstDisplayTryTime=-1;

    /**
     * Returns the date held by this dialog
     * @return the date of this dialog
     */
    public Calendar getDate() {
        return date;
    }

    /**
     * Sets the date held by this dialog
     * @param date the date of this dialog
     */
    public void setDate(Calendar date) {
        this.date=date;
    }

    /**
     * this fragment can be used to pass a title text to another fragment
     * @return text to display to the title field
     */
    protected CharSequence getTitle() {
        return this.title;
    }

    /**
     * Set the title text of this dialog
     * @param title the text to display on the dialog title
     */
    public void setTitle(CharSequence title) {
        this.title=title;
    }

    /**
     * this fragment can be used to pass a main content message text to another fragment
     * @return the main message text content to displayed  in the fragment
     */
    public CharSequence getMessage() {
        return message;
    }

    /**
     * set a text in the message field of the fragment
     * @param message the text to display on the dialog message/body
     */
    public void setMessage(CharSequence message) {
        this.message=message;
    }

    /**
     * this fragment can be used to pass a validation text to another fragment
     * @return the text to be displayed on the validation button of the fragment
     */
    protected CharSequence getValidateText() {
        return this.validateText;
    }

    /**
     * set a text in the validation button of the fragment
     * @param validateText the text to display on the dialog validation button
     */
    protected void setValidateText(CharSequence validateText) {
        this.validateText=validateText;
    }

    /**
     * this fragment can be used to pass a cancellation text to another fragment
     * @return the text to be displayed on the cancellation button of the fragment
     */
    protected CharSequence getCancelText() {
        return this.cancelText;
    }

    /**
     * set a text in the cancellation button of the fragment
     * @param cancelText the text to display on the dialog cancel button
     */
    protected void setCancelText(CharSequence cancelText) {
        this.cancelText=cancelText;
    }

    /**
     * this fragment can be used to get the id layout associated
     * @return the Id layout of the fragment
     */
    protected int getLayoutId() {
        return this.layoutId;
    }

    /**
     * this fragment can be used to set id layout associated to the fragment
     * @param layoutId the Resource id for the layout to associate this fragment
     */
    protected void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * this fragment can be used to get a {@link EIDialogListener} associated with the fragment
     * @return the dialogListener associated to the fragment
     */
    public EIDialogListener getDialogListener() {
        return this.dialogListener;
    }

    /**
     * this fragment can be used to set a {@link EIDialogListener} associated with the fragment
     * @param dialogListener the dialogListener to associate to this fragment
     */
    public void setDialogListener(EIDialogListener dialogListener) {
        this.dialogListener=dialogListener;
    }

    /**
     * this fragment can be used to get a {@link EIPrivateDialogListener} associated with the fragment
     * @return the privateDialogListener associated to the fragment
     */
    public EIPrivateDialogListener getPrivateDialogListener() {
        return this.privateDialogListener;
    }

    /**
     * this fragment can be used to set a {@link EIPrivateDialogListener} associated with the fragment
     * @param privateDialogListener the privateDialogListener to associate to this fragment
     */
    @Override
    public void setPrivateDialogListener(EIPrivateDialogListener privateDialogListener) {
        this.privateDialogListener=privateDialogListener;
    }

    /**
     * Whether this dialog should be dismissed by the next dialog shown
     * @return true if the dialog should be dismissed by the next dialog, false otherwize
     */
    @Override
    public boolean isShouldBeDismissedByNextDialog() {
        return this.shouldBeDismissedByNextDialog;
    }

    /**
     * Sets whether this dialog should be dismissed by the next dialog shown
     * @param shouldBeDismissedByNextDialog true if the dialog should be dismissed by the next dialog, false otherwize
     */
    public void setShouldBeDismissedByNextDialog(boolean shouldBeDismissedByNextDialog) {
        this.shouldBeDismissedByNextDialog = shouldBeDismissedByNextDialog;
    }

    /**
     * Whether this dialog is waiting
     * @return true if the dialog is waiting, false otherwize
     */
    public boolean isWaiting() {
        return isWaiting;
    }

    /**
     * Sets whether this dialog is waiting
     * @param isWaiting true if the dialog is waiting, false otherwize
     */
    public void setWaiting(boolean isWaiting) {
        this.isWaiting = isWaiting;
    }

    /**
     * inherited method from {@link DialogFragment} to create the dialog handled by this fragment
     * @param savedInstanceState saved instance state, used to restore previous state
     * @return an instance of a dialog with or without theme
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // State is restored before the view is built. A null bundle leaves the fields unchanged.
        this.restoreInstanceState(savedInstanceState);
        dialogView = new EIDialogView(getActivity(), R.style.DialogNoFrame);
        // setDialogDismissable may run before the view exists. The stored flag is applied here.
        dialogView.setDismissable(dismissable);
        return dialogView;
    }

    /**
     * adds a dummy view to the view passed in parameter. It can be used to handle if a layout is actually attached to the window.
     * This dummy is added to the end of the hierarchy to be sure is it the last one instantiated by android (between sibblings)
     * @param view the view containing the dummy to add, see {@link EIDummyAttachDialogView}
     */
    protected void addDummyView(ViewGroup view) {
        //Add a dummy view to the end of the hierarchy to be sure is it the last one instantiated
        view.addView(new EIDummyAttachDialogView(view.getContext(), this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * show the fragment associated to the dialog added in the manager associated to a tag.
     *
     * @param manager the {@link FragmentManager} used for managing the fragment transaction
     * @param tag the tag associated to this fragment in the manager
     * @param allowStateLoss true to allow state loss, false to prevent
     */
    @Override
    public void show(FragmentManager manager, String tag, boolean allowStateLoss) {
        this.firstDisplayTryTime=-1;
        this.setShowsDialog(true);
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        if (allowStateLoss)
            ft.commitAllowingStateLoss();
        else
            ft.commit();
    }

    /**
     * show the fragment associated to the dialog added in the manager associated to a tag.
     *
     * @param transaction transaction used to show the fragment on the Activity
     * @param tag the tag associate to this dialog used to show the dialog
     * @param allowStateLoss true to allow state loss, false to prevent
     * @return The identifier of the committed transaction
     */
    @Override
    public int show(FragmentTransaction transaction, String tag, boolean allowStateLoss) {
        this.firstDisplayTryTime=-1;
        if (allowStateLoss) {
            this.setShowsDialog(true);
            transaction.add(this, tag);
            return transaction.commitAllowingStateLoss();
        }
        else
            return super.show(transaction, tag);

    }

    /**
     * Automatically called on dialog dismiss, notifies the dialog listeners
     * @param dialog dialog interface related to the fragment
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        // The public listener is notified before the private one.
        super.onDismiss(dialog);
        if (this.dialogListener != null)
            this.dialogListener.dialogWasDismissed(this);
        if (this.privateDialogListener != null)
            this.privateDialogListener.dialogWasDismissed(this);
    }

    /**
     * Sets the ability to dismiss this dialog by pressing outside of the popup window
     *
     * @param dismissable true to set this dialog dismissible, false to prevents the popup from being dismissed
     * automatically if user click outside it
     */
    @Override
    public void setDialogDismissable(boolean dismissable) {
        if (this.dialogView != null)
            this.dialogView.setDismissable(dismissable);
        this.dismissable=dismissable;
    }

    /**
     * Called when the dialog view is attached to a window. Retries every 50 ms for up to 5 seconds
     * until the dialog is visible, then notifies the private dialog listener.
     */
    @Override
    public void onDialogAttachedToWindow() {
        // The first call records the start time. While the dialog is not visible, it retries every
        // 50 ms for up to 5000 ms, which is about 100 tries. After that the private listener is
        // notified even if the dialog is still not visible.
        if (this.firstDisplayTryTime==-1)
            this.firstDisplayTryTime=System.currentTimeMillis();
        if (!this.isVisible() && System.currentTimeMillis()<this.firstDisplayTryTime+5000) {
            // Each retry uses a new Timer, so onDialogAttachedToWindow runs again on that Timer's
            // thread rather than the UI thread. The Timer is cancelled once its task runs, which
            // ends its thread.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    onDialogAttachedToWindow();
                }
            }, 50);
        }
        else if (this.privateDialogListener != null)
            this.privateDialogListener.dialogViewWasAttachedToWindow(this);
    }

    /**
     * override dismiss() method to ignore errors on dismiss, and retry it from a background thread
     */
    @Override
    public void dismiss() {
        // Exceptions from the normal dismiss are ignored. The background attempt only runs if the
        // dialog is still visible and still has a fragment manager.
        try {
            super.dismiss();
        }
        catch (Exception ex) {}
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    if (EIDialog.this != null && EIDialog.this.isVisible() && EIDialog.this.getFragmentManager() != null)
                        EIDialog.super.dismiss();
                }
                catch (Exception ex) {}
            }
        };
        thread.start();
    }

    /**
     * automatically called to saved all the state of this fragment on a new initialization of the fragment
     * @param outState bundle containing saved object for restauration
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the layout, texts and date are saved. The listeners, the dismiss flags and the
        // waiting state return to their defaults after recreation.
        outState.putInt("this.layoutId", this.layoutId);
        outState.putCharSequence("this.title", this.title);
        outState.putCharSequence("this.message", this.message);
        outState.putCharSequence("this.validateText", this.validateText);
        outState.putCharSequence("this.cancelText", this.cancelText);
        outState.putSerializable("this.date", this.date);
    }

    /**
     * Restores the state of this eiDialog fragment from the {@link Bundle} previously saved in {@link #onSaveInstanceState(Bundle)}
     * @param savedInstanceState saved instance containing in bundle previously saved in {@link #onSaveInstanceState(Bundle)}
     */
    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // getInt returns 0 when the key is absent.
            this.layoutId = savedInstanceState.getInt("this.layoutId");
            this.title = savedInstanceState.getCharSequence("this.title");
            this.message = savedInstanceState.getCharSequence("this.message");
            this.validateText = savedInstanceState.getCharSequence("this.validateText");
            this.cancelText = savedInstanceState.getCharSequence("this.cancelText");
            // The Calendar is restored by Java serialization under the same key used for saving.
            this.date = (Calendar) savedInstanceState.getSerializable("this.date");
        }
    }
}
