package com.ei.dialogs.listener;

import com.ei.dialogs.EIDialog;

/**
 * Listener of the validate dialogs that also have a "later" button.
 */
public interface EIValidateLaterDialogListener extends EIValidateDialogListener
{
	void laterWasPressed(EIDialog dialog);
}
