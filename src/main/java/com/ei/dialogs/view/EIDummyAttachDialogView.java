package com.ei.dialogs.view;

import android.content.Context;
import android.view.View;

import com.ei.dialogs.EIDialogInterface;

/**
 * Empty view added last to a dialog's layout: once it is attached to the window, the whole layout is, and the dialog
 * is told so.
 */
public class EIDummyAttachDialogView extends View
{
	private final EIDialogInterface dialog;

	public EIDummyAttachDialogView(Context context, EIDialogInterface dialog)
	{
		super(context);
		this.dialog = dialog;
		setVisibility(GONE);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		dialog.onDialogAttachedToWindow();
	}
}
