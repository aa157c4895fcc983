package com.ei.controls.common;

import com.ei.adapters.items.RecyclerItem;
import com.ei.containers.Date;
import com.ei.controls.activities.EIActivity;
import com.ei.dialogs.EIDatePickerDialog;
import com.ei.dialogs.EIDialog;
import com.ei.dialogs.EIInfoDialog;
import com.ei.dialogs.EIListDialog;
import com.ei.dialogs.EILoadingDialog;
import com.ei.dialogs.EIValidateDialog;
import com.ei.dialogs.listener.EIListDialogListener;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceDownloadListener;

import java.util.ArrayList;

/**
 * Controller API shared by {@link EIActivity} and the framework fragments, both delegating to
 * {@link EICommonImpl}: main and secondary web service calls and the dialog helpers.
 */
public interface EICommonInterface extends WebServiceDownloadListener
{
	EIActivity getEIActivity();

	void callMainWebService(WebService webService);

	void callMainWebService(WebService webService, int flags);

	void handleMainWSFlags(WebService webService, int flags);

	void callWebService(WebService webService);

	ArrayList<WebService> getWebServices();

	WebService getMainWebService();

	EIDialog showCustomDialog(EIDialog eiDialog);

	EILoadingDialog showLoadingDialog(int layoutId, CharSequence loadingMessage);

	EILoadingDialog showDefaultLoadingDialog(CharSequence loadingMessage);

	EIInfoDialog showInfoDialog(int layoutId, CharSequence title, CharSequence message, CharSequence okMessage);

	EIInfoDialog showDefaultInfoDialog(CharSequence message);

	EIInfoDialog showDefaultErrorDialog(CharSequence message);

	EIDatePickerDialog showDefaultDatePickerDialog(Date date, CharSequence validateText, CharSequence cancelText, int layoutId,
			EIValidateDialogListener listener);

	EIDatePickerDialog showDefaultDatePickerDialog(Date date, String dateFormat, CharSequence validateText, CharSequence cancelText,
			int layoutId, EIValidateDialogListener listener, EIDatePickerDialog.EIDatePickerFields fields);

	/**
	 * Shows an info dialog; its dismissal pops the last back stack entry (or closes the activity).
	 */
	void showInfoDialogAndKillMe(int layoutId, CharSequence title, CharSequence message, CharSequence okMessage);

	void showDefaultInfoDialogAndKillMe(CharSequence message);

	/**
	 * Shows the default info dialog; its dismissal starts {@link EIActivity#getHomeIntent()}.
	 */
	void showDefaultInfoDialogAndGoHome(CharSequence message);

	EIValidateDialog showValidateDialog(int layoutId, CharSequence title, CharSequence message, CharSequence okMessage,
			CharSequence cancelMessage, EIValidateDialogListener listener);

	EIValidateDialog showDefaultValidateDialog(CharSequence message, EIValidateDialogListener listener);

	EIListDialog showListDialog(int layoutId, CharSequence title, CharSequence message, ArrayList<RecyclerItem> listItems,
			EIListDialogListener listener);

	EIListDialog showDefaultListDialog(CharSequence title, CharSequence message, ArrayList<RecyclerItem> items, EIListDialogListener listener);

	void hideMainAndLoadingDialogs();

	void forceHideMainAndLoadingDialogs();

	/**
	 * Blocks the calling thread until the default error dialog is dismissed; never call it on the UI thread.
	 */
	void waitForErrorDialogDismissed();
}
