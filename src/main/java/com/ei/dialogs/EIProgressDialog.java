/*
 * Adapts the platform ProgressDialog to EIDialogInterface so it can sit alongside the
 * fragment-based dialogs. It always reports that the next dialog should dismiss it. Both isAdded
 * and isVisible simply return isShowing. The listener, attach and dismissable callbacks have empty
 * bodies, and the fragment-style show overloads do nothing, with the transaction version returning
 * 0.
 */
package com.ei.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ei.dialogs.listener.EIPrivateDialogListener;

public class EIProgressDialog extends ProgressDialog implements EIDialogInterface {

    public EIProgressDialog(Context context) {
        super(context);
    }

    public EIProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public boolean isShouldBeDismissedByNextDialog() {
        return true;
    }

    @Override
    public void setPrivateDialogListener(EIPrivateDialogListener privateDialogListener) {
        // not used
    }

    @Override
    public void onDialogAttachedToWindow() {
        // not used
    }

    @Override
    public void setDialogDismissable(boolean dismissable) {
        // not used
    }

    @Override
    public boolean isAdded() {
        return isShowing();
    }

    @Override
    public boolean isVisible() {
        return isShowing();
    }

    @Override
    public void show(FragmentManager manager, String tag, boolean allowStateLoss) {

    }

    @Override
    public int show(FragmentTransaction transaction, String tag, boolean allowStateLoss) {
        return 0;
    }

}
