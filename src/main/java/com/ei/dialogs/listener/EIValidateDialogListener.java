package com.ei.dialogs.listener;

import com.ei.dialogs.EIDialog;

/**
 * Listener of the dialogs with a validate and a cancel button.
 */
public interface EIValidateDialogListener extends EIDialogListener
{
	void okWasPressed(EIDialog dialog);

	void cancelWasPressed(EIDialog dialog);
}
