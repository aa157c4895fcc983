package com.ei.dialogs.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Window of the framework's dialogs, which a touch outside or the back key dismiss only while it is dismissable.
 */
public class EIDialogView extends Dialog
{
	private boolean dismissable = true;

	public EIDialogView(Context context, int themeResId)
	{
		super(context, themeResId);
	}

	/**
	 * @param dismissable true to let a touch outside or the back key dismiss the dialog
	 */
	public void setDismissable(boolean dismissable)
	{
		this.dismissable = dismissable;
		setCanceledOnTouchOutside(dismissable);
	}

	/**
	 * The back key is checked here rather than with setCancelable, which the DialogFragment resets when its activity
	 * is created.
	 */
	@Override
	public void onBackPressed()
	{
		if (dismissable)
			super.onBackPressed();
	}
}
