package com.ei.dialogs;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ei.dialogs.listener.EIPrivateDialogListener;

/**
 * What the framework's dialog queue needs of a dialog, fragment based ({@link EIDialog}) or not
 * ({@link EIProgressDialog}).
 */
public interface EIDialogInterface
{
	void setPrivateDialogListener(EIPrivateDialogListener privateDialogListener);

	/**
	 * @return true if showing another dialog dismisses this one
	 */
	boolean isShouldBeDismissedByNextDialog();

	/**
	 * @param dismissable true to let a touch outside or the back key dismiss the dialog
	 */
	void setDialogDismissable(boolean dismissable);

	/**
	 * Called when the dialog's view has been attached to the window.
	 */
	void onDialogAttachedToWindow();

	boolean isAdded();

	boolean isVisible();

	void show(FragmentManager manager, String tag, boolean allowStateLoss);

	int show(FragmentTransaction transaction, String tag, boolean allowStateLoss);

	void dismiss();
}
