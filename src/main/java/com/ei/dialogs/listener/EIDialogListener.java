package com.ei.dialogs.listener;

import com.ei.dialogs.EIDialog;

/**
 * Listener of an {@link EIDialog}.
 */
public interface EIDialogListener
{
	void dialogWasDismissed(EIDialog dialog);
}
