package com.ei.dialogs.listener;

import com.ei.dialogs.EIDialog;

/**
 * Listener the framework sets on its dialogs to follow their display.
 */
public interface EIPrivateDialogListener
{
	/**
	 * Called after the public listener, when the dialog is dismissed.
	 */
	void dialogWasDismissed(EIDialog dialog);

	/**
	 * Called once the dialog's view is attached to the window and the dialog visible.
	 */
	void dialogViewWasAttachedToWindow(EIDialog dialog);
}
