package com.ei.controls.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.ei.EIApplication;
import com.ei.adapters.items.RecyclerItem;
import com.ei.annotations.Save;
import com.ei.cache.EICache;
import com.ei.containers.Date;
import com.ei.controls.activities.EIActivity;
import com.ei.controls.fragments.EIFragment;
import com.ei.dialogs.EIDatePickerDialog;
import com.ei.dialogs.EIDialog;
import com.ei.dialogs.EIDialogInterface;
import com.ei.dialogs.EIInfoDialog;
import com.ei.dialogs.EIListDialog;
import com.ei.dialogs.EILoadingDialog;
import com.ei.dialogs.EIProgressDialog;
import com.ei.dialogs.EITimePickerDialog;
import com.ei.dialogs.EIValidateDialog;
import com.ei.dialogs.listener.EIListDialogListener;
import com.ei.dialogs.listener.EIPrivateDialogListener;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.preferences.NullPreferencesException;
import com.ei.utils.FileUtils;
import com.ei.utils.ObserverService;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceCallPolicy;
import com.ei.webservice.exceptions.SessionException;
import com.ei.webservice.exceptions.WebServiceException;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Set;

/**
 * Class used to provide common controller methods to Activity and Fragment.
 */
@SuppressLint("DefaultLocale")
public class EICommonImpl implements EICommonInterface, EIPrivateDialogListener, ObserverService.ObserverInterface {

	private static final String TAG = "LISA_SAVE";

	private EIDialogInterface dialogFragment, nextDialogFragment, defaultLoadingDialog;
	private EIInfoDialog defaultDialog;

	private Fragment fragment = null;
	private Activity activity = null;

	private WebService mainWebService, loadingWebService;
	private final ArrayList<WebService> webServices = new ArrayList<WebService>();
	private boolean shouldHandleLoadingDialog = false, shouldHandleErrorMessages = false,
			shouldBlockUI = false, shouldDoBackOnError = false, ignoreReloadView = false,
			hasDisplayedLastDialog = true, hideDialogOnResume = false, showDialogOnResume = false;
	private EIDialogInterface dialogToDisplayOnResume = null;
	private boolean ignoreNextLoadingDismissCallback = false;
	/**
	 * True from the show of the error dialog until its dismissal; guarded by defaultDialog.
	 */
	private boolean errorDialogPending = false;
	
	private final int CAP_VALUE = 20;

	/**
	 * Exactly one of activity or fragment is set per instance, and fragment takes precedence
	 * wherever both are checked.
	 */
	public EICommonImpl(Activity activity) {
		this.activity = activity;
	}

	public EICommonImpl(Fragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * @return The {@link EIActivity} which holds the {@link EIFragment} child.
	 */
	@Override
	public EIActivity getEIActivity() {
		// Returns null when a fragment is detached. Callers check for null before using the
		// activity.
		return fragment != null ? (EIActivity) fragment.getActivity() : (EIActivity) activity;
	}

	/**
	 * @param webService
	 *            The {@link WebService} to execute. This will be considered as a main {@link WebService}.
	 */
	@Override
	public void callMainWebService(WebService webService) {
		// The previous main service is interrupted before being replaced, so only one main service
		// runs at a time.
		if (mainWebService != null) {
			mainWebService.interrupt();
		}
		mainWebService = webService;
		startWebService(mainWebService);
	}

	/**
	 * @param webService
	 *            The {@link WebService} to execute. This will be considered as a main {@link WebService} if specified as a
	 *            parameter
	 * @param flags
	 *            is a bit array. See {@link WebServiceCallPolicy}.
	 */
	@Override
	public void callMainWebService(WebService webService, int flags) {
		// Flags must be applied before the call, because startWebService(WebService) reads
		// ignoreReloadView set here.
		handleMainWSFlags(webService, flags);
		callMainWebService(webService);
	}

	/**
	 * @param webService
	 *            The {@link WebService} to execute. This will be considered as a main {@link WebService} if specified as a
	 *            parameter
	 * @param flags
	 *            flags a bit array. See {@link WebServiceCallPolicy}.
	 */
	@Override
	public void handleMainWSFlags(WebService webService, int flags) {

		shouldHandleLoadingDialog = WebServiceCallPolicy.handleLoading(flags);
		shouldHandleErrorMessages = WebServiceCallPolicy.handleErrors(flags);
		// Read before shouldBlockUI is overwritten, so the UI is freed only when the previous main
		// call had blocked it.
		boolean wasUIBlocked = shouldBlockUI; // Remember whether the UI was blocked by a previous call
		shouldBlockUI = WebServiceCallPolicy.blockUI(flags);
		// The UI is not blocked or the WebService isn't the right object
		if (!EIApplication.isUiBlocked() || !EIApplication.getUiBlockedObject().getClass().equals(webService.getClass())) {

			if (shouldBlockUI) {
				EIApplication.blockUI(webService, getEIActivity());
			} else if (wasUIBlocked) {
				EIApplication.freeUI(getEIActivity());
			}

			shouldDoBackOnError = WebServiceCallPolicy.doBackOnError(flags);
			ignoreReloadView = WebServiceCallPolicy.ignoreReloadView(flags);

			if (shouldHandleLoadingDialog) {
				loadingWebService = webService;
				// This is the activity's shared default dialog, so its web service binding is
				// overwritten on each call.
				defaultLoadingDialog = getEIActivity().getDefaultLoadingDialog();

				if (defaultLoadingDialog != null) {
					// The user can dismiss the loading dialog only when the UI is not blocked.
					defaultLoadingDialog.setDialogDismissable(!shouldBlockUI);
					((EILoadingDialog) defaultLoadingDialog).setLoadingWebservice(loadingWebService);
					defaultLoadingDialog.setPrivateDialogListener(this);
					showDialog(defaultLoadingDialog);
				}
			}
		}
	}

	public boolean isShouldHandleErrorMessages() {
		return shouldHandleErrorMessages;
	}

	/**
	 * @param webService
	 *            The {@link WebService} to execute. Use only for add {@link WebService} that don't have {@link WebServiceCallPolicy}
	 *            values.
	 */
	@Override
	public void callWebService(WebService webService) {
		webServices.add(webService);
		// Services started here always ignore errors, whatever the current flags are.
		startWebService(webService, true);
	}

	@Override
	public ArrayList<WebService> getWebServices() {
		return webServices;
	}

	@Override
	public synchronized WebService getMainWebService() {
		return mainWebService;
	}

	/**
	 * Main purposes is to check authentication before launching this {@link WebService}.
	 */
	private void startWebService(WebService webService) {
		startWebService(webService, ignoreReloadView);
	}

	/**
	 * Main purposes is to check authentication before launching this {@link WebService}.
	 */
	private void startWebService(WebService webService, boolean shouldIgnoreError) {
		if (webService.needsAuthentication()) {
			try {
				// When not authenticated, the listener receives a SessionException and start is
				// never called. Null preferences abort silently, with no callback.
				if (!getEIActivity().getPreferences().isAuthenticated()) {
					// Not authenticated, report a session error and cancel WebService
					if (webService.getWsListener() != null) {
						webService.getWsListener().onError(new SessionException(), webService);
					}
					return;
				}
			} catch (NullPreferencesException npe) {
				// Can't go any further if preferences are set to null
				return;
			}
		}
		webService.start(shouldIgnoreError);
	}

	public void onResume() {
		// A hide left pending while paused runs first, before any deferred dialog is shown.
		if (hideDialogOnResume) {
			hideMainAndLoadingDialogs();
		}
		if (showDialogOnResume) {
			showDialog(dialogToDisplayOnResume);
		}
	}

	private synchronized void showDialog(EIDialogInterface newFragment) {

		// Every dialog requested here gets this object as its private listener. Callers that need
		// another listener, such as the KillMe and GoHome variants, set it after showDialog
		// returns; a dialog shown later from onResume or from the queue keeps that listener.
		if (newFragment != nextDialogFragment && (!showDialogOnResume || newFragment != dialogToDisplayOnResume)) {
			newFragment.setPrivateDialogListener(this);
		}

		// Only one dialog can wait here. If the last shown dialog has not yet reached its window
		// and the current one is not visible, the new dialog waits in nextDialogFragment, and a
		// later call replaces it. dialogViewWasAttachedToWindow shows it.
		if (!hasDisplayedLastDialog && dialogFragment != null && !dialogFragment.isVisible()) {
			nextDialogFragment = newFragment;
		} else {
			nextDialogFragment = null;
			showDialogImmediately(newFragment);
		}
	}

	@SuppressLint("CommitTransaction")
	private synchronized void showDialogImmediately(EIDialogInterface newFragment) {
		// Not resumed: only the latest dialog is kept and is shown again from onResume.
		// showDialogOnResume stays true until a dialog is really shown.
		if (getEIActivity() == null || !getEIActivity().isResumedEI()) {
			dialogToDisplayOnResume = newFragment;
			showDialogOnResume = true;
			return;
		}

		showDialogOnResume = false;
		hasDisplayedLastDialog = false;

		Fragment displayedFragment = fragment != null ? fragment : getEIActivity().getCurrentDisplayedFragment();

		if (displayedFragment != null && getEIActivity().getSupportFragmentManager() != null || displayedFragment == null) {
			FragmentTransaction ft = getEIActivity().getSupportFragmentManager().beginTransaction();

			// Dismiss the previous dialog before dialogFragment is replaced; after the assignment,
			// the hide call would act on the new dialog instead.
			hideMainAndLoadingDialogs();

			dialogFragment = newFragment;
			if (newFragment == defaultDialog) {
				synchronized (defaultDialog) {
					errorDialogPending = true;
				}
			}
			try {
				// If show fails, the dialog is shown again through the displayed fragment's
				// activity with the last argument true. With no displayed fragment, the failure is
				// swallowed and dialogFragment still points at the dialog that was not shown.
				newFragment.show(ft, null, false);
			} catch (Exception ise) {
				// Retry through the displayed fragment's activity
				if (displayedFragment != null) {
					ft = displayedFragment.getActivity().getSupportFragmentManager().beginTransaction();
					newFragment.show(ft, null, true);
				}
			}
		}
	}

	/**
	 * @param eiDialog
	 *            The {@link EIDialog} subclass to show
	 * @return eiDialog
	 */
	@Override
	public EIDialog showCustomDialog(EIDialog eiDialog) {
		showDialog(eiDialog);
		return eiDialog;
	}

	/**
	 * @param layoutId
	 *            Any custom layout you want to render
	 * @param loadingMessage
	 *            Any message to display with the {@link EILoadingDialog}
	 * @return An {@link EILoadingDialog} with custom layout and mesage
	 */
	@Override
	public EILoadingDialog showLoadingDialog(int layoutId, CharSequence loadingMessage) {
		EILoadingDialog eiDialog = EILoadingDialog.newInstance(loadingMessage, layoutId);
		showDialog(eiDialog);
		return eiDialog;

	}

	@Override
	public EILoadingDialog showDefaultLoadingDialog(CharSequence loadingMessage) {
		EILoadingDialog d = getEIActivity().getDefaultLoadingDialog();
		d.setTitle(loadingMessage);
		showDialog(d);
		return d;
	}

	/**
	 * @param layoutId
	 *            Any custom layout you want to render
	 * @param title
	 *            Dialog Title
	 * @param message
	 *            Dialog message
	 * @param okMessage
	 *            Button message
	 * @return An {@link EIInfoDialog} with custom layout, title and message
	 */
	@Override
	public EIInfoDialog showInfoDialog(int layoutId, CharSequence title, CharSequence message, CharSequence okMessage) {
		EIInfoDialog eiDialog = EIInfoDialog.newInstance(title, message, okMessage, layoutId);
		showDialog(eiDialog);
		return eiDialog;
	}

	/**
	 * @param message
	 *            Dialog message
	 * @return The {@link EIActivity} default {@link EIInfoDialog}
	 */
	@Override
	public EIInfoDialog showDefaultInfoDialog(CharSequence message) {
		EIInfoDialog d = getEIActivity().getDefaultInfoDialog();
		d.setMessage(message);
		showDialog(d);
		return d;
	}

	/**
	 * @param message
	 *            The error message to display in the default error dialog
	 * @return An {@link EIInfoDialog} with the default error dialog layout
	 */
	@Override
	public EIInfoDialog showDefaultErrorDialog(CharSequence message) {
		EIInfoDialog d = getEIActivity().getDefaultErrorDialog();
		d.setMessage(message);
		showDialog(d);
		return d;
	}

	/**
	 * @param date
	 *            The current date to display.
	 * @param validateText
	 *            Text to write inside the OK button
	 * @param cancelText
	 *            Text to write inside the Cancel button
	 * @param layoutId
	 *            Layout id of the date picker dialog
	 * @param listener
	 *            Dialog listener
	 * @return An {@link EIDatePickerDialog} with custom texts and dismiss actions
	 */
	@Override
	public EIDatePickerDialog showDefaultDatePickerDialog(Date date, CharSequence validateText, CharSequence cancelText, int layoutId,
			EIValidateDialogListener listener) {
		EIDatePickerDialog d = EIDatePickerDialog.newInstance(date, null, validateText, cancelText, layoutId, listener,
				EIDatePickerDialog.EIDatePickerFields.DAY_MONTH_YEAR);
		showDialog(d);
		return d;
	}

	/**
	 * @param date
	 *            The current date to display.
	 * @param dateFormat
	 *            A string describing which format the date must have
	 * @param validateText
	 *            Text to write inside the OK button
	 * @param cancelText
	 *            Text to write inside the Cancel button
	 * @param layoutId
	 *            Layout id of the date picker dialog
	 * @param listener
	 *            Dialog listener
	 * @return An {@link EIDatePickerDialog} with custom texts and dismiss actions
	 */
	@Override
	public EIDatePickerDialog showDefaultDatePickerDialog(Date date, String dateFormat, CharSequence validateText,
			CharSequence cancelText, int layoutId,
			EIValidateDialogListener listener, EIDatePickerDialog.EIDatePickerFields fields) {
		EIDatePickerDialog d = EIDatePickerDialog.newInstance(date, dateFormat, validateText, cancelText, layoutId, listener, fields);
		showDialog(d);
		return d;
	}

	/**
	 * @param hourOfDay
	 *            The hour of the day to display
	 * @param minute
	 *            The minute to display
	 * @param validateText
	 *            Text to write inside the OK button
	 * @param cancelText
	 *            Text to write inside the Cancel button
	 * @param layoutId
	 *            Layout id of the time picker dialog
	 * @param listener
	 *            Dialog listener
	 * @return An {@link EITimePickerDialog} with custom texts and dismiss actions
	 */
	public EITimePickerDialog showDefaultTimePickerDialog(int hourOfDay, int minute, CharSequence validateText, CharSequence cancelText,
			int layoutId,
			EIValidateDialogListener listener) {
		EITimePickerDialog d = EITimePickerDialog.newInstance(hourOfDay, minute, validateText, cancelText, layoutId, listener);
		showDialog(d);
		return d;
	}

	/**
	 * @param layoutId
	 *            Any custom layout you want to render
	 * @param title
	 *            Dialog Title
	 * @param message
	 *            Dialog message
	 * @param okMessage
	 *            Button message
	 */
	@Override
	public void showInfoDialogAndKillMe(int layoutId, CharSequence title, CharSequence message, CharSequence okMessage) {
		EIInfoDialog eiDialog = showInfoDialog(layoutId, title, message, okMessage);
		eiDialog.setPrivateDialogListener(new EIPrivateDialogListener() {

			@Override
			public void dialogWasDismissed(EIDialog dialog) {
				// Pop activity
				if (getEIActivity() != null) {
					getEIActivity().popToLastBackStack();
				}
			}

			@Override
			public void dialogViewWasAttachedToWindow(EIDialog dialog) {
				EICommonImpl.this.dialogViewWasAttachedToWindow(dialog);
			}
		});
	}

	/**
	 * @param message
	 *            Dialog message. When the dialog is dismissed, pops to the last back stack entry.
	 */
	@Override
	public void showDefaultInfoDialogAndKillMe(CharSequence message) {
		EIInfoDialog eiDialog = showDefaultInfoDialog(message);
		eiDialog.setPrivateDialogListener(new EIPrivateDialogListener() {

			@Override
			public void dialogWasDismissed(EIDialog dialog) {
				// Pop activity
				if (getEIActivity() != null) {
					getEIActivity().popToLastBackStack();
				}
			}

			@Override
			public void dialogViewWasAttachedToWindow(EIDialog dialog) {
				EICommonImpl.this.dialogViewWasAttachedToWindow(dialog);
			}
		});
	}

	/**
	 * @param message
	 *            Dialog message. When the dialog is dismissed, the home intent is started.
	 */
	@Override
	public void showDefaultInfoDialogAndGoHome(CharSequence message) {
		EIInfoDialog eiDialog = showDefaultInfoDialog(message);
		eiDialog.setPrivateDialogListener(new EIPrivateDialogListener() {

			@Override
			public void dialogWasDismissed(EIDialog dialog) {
				// Start activity from home
				if (getEIActivity() != null) {
					getEIActivity().startActivity(getEIActivity().getHomeIntent());
				}
			}

			@Override
			public void dialogViewWasAttachedToWindow(EIDialog dialog) {
				EICommonImpl.this.dialogViewWasAttachedToWindow(dialog);
			}
		});
	}

	/**
	 * @param layoutId
	 *            Any custom layout you want to render
	 * @param title
	 *            Dialog Title
	 * @param message
	 *            Dialog message
	 * @param okMessage
	 *            Button message
	 * @param cancelMessage
	 *            Button cancel message
	 * @param listener
	 *            Validate dialog listener
	 * @return An {@link EIValidateDialog} with custom layout, title, message, buttons and buton actions
	 */
	@Override
	public EIValidateDialog showValidateDialog(int layoutId, CharSequence title, CharSequence message,
			CharSequence okMessage, CharSequence cancelMessage, EIValidateDialogListener listener) {
		EIValidateDialog eiDialog = EIValidateDialog.newInstance(title, message, okMessage, cancelMessage, layoutId, listener);
		showDialog(eiDialog);
		return eiDialog;
	}

	/**
	 * @param message
	 *            The message to display in the Validate Dialog
	 * @param listener
	 *            Validate dialog listener
	 * @return The default validate dialog from the {@link EIActivity}
	 */
	@Override
	public EIValidateDialog showDefaultValidateDialog(CharSequence message, EIValidateDialogListener listener) {
		EIValidateDialog d = getEIActivity().getDefaultValidateDialog();
		d.setMessage(message);
		d.setDialogListener(listener);
		showDialog(d);
		return d;
	}

	/**
	 * @param layoutId
	 *            Any custom layout you want to render
	 * @param title
	 *            Dialog Title
	 * @param message
	 *            Dialog message
	 * @param listItems
	 *            An {@link ArrayList} of {@link RecyclerItem}. The items need to be instances of {@link RecyclerItem}
	 * @param listener
	 *            List dialog listener
	 * @return An {@link EIListDialog} with custom layout, title, message, buttons
	 */
	@Override
	public EIListDialog showListDialog(int layoutId, CharSequence title, CharSequence message, ArrayList<RecyclerItem> listItems,
			EIListDialogListener listener) {
		EIListDialog eiDialog = EIListDialog.newInstance(title, message, listItems, layoutId, listener);
		showDialog(eiDialog);
		return eiDialog;
	}

	/**
	 * @param title
	 *            The title of the list dialog
	 * @param message
	 *            The list description.
	 * @param items
	 *            The items to show in the list
	 * @param listener
	 *            The event listener of the list.
	 * @return The {@link EIActivity} default {@link EIListDialog} with custom title, message, items and listener
	 */
	@Override
	public EIListDialog showDefaultListDialog(CharSequence title, CharSequence message, ArrayList<RecyclerItem> items, EIListDialogListener listener) {
		EIListDialog d = getEIActivity().getDefaultListDialog();
		d.setTitle(title);
		d.setMessage(message);
		d.setDialogListener(listener);
		d.setListItems(items);
		showDialog(d);
		return d;
	}

	@Override
	public synchronized void hideMainAndLoadingDialogs() {

		if (getEIActivity() != null && getEIActivity().isResumedEI()) {
			hideDialogOnResume = false;

			if (dialogFragment != null && dialogFragment.isShouldBeDismissedByNextDialog()) {

				// dialogFragment is cleared before dismiss so callbacks fired during dismiss no
				// longer see it as the current dialog.
				if (dialogFragment.isVisible()) {
					EIDialogInterface dialogToDismiss = dialogFragment;
					dialogFragment = null;
					if (dialogToDismiss instanceof EILoadingDialog) {
						// Lets dialogWasDismissed tell this programmatic dismissal from one made
						// by the user, so the loading web service is not interrupted.
						ignoreNextLoadingDismissCallback = true;
					}
					// A loading dialog shown while the UI is blocked is non-dismissable, so that
					// flag must be lifted first or dismiss may not close it.
					dialogToDismiss.setDialogDismissable(true);
					dialogToDismiss.dismiss();
				}
			}
		} else {
			hideDialogOnResume = true;
		}
	}

	@Override
	public synchronized void forceHideMainAndLoadingDialogs() {
		if (getEIActivity() != null && getEIActivity().isResumedEI()) {
			hideDialogOnResume = false;

			if (dialogFragment != null) {
				EIDialogInterface dialogToDismiss = dialogFragment;
				dialogFragment = null;

				if (dialogToDismiss instanceof EILoadingDialog) {
					ignoreNextLoadingDismissCallback = true;
				}
				dialogToDismiss.setDialogDismissable(true);
				dialogToDismiss.dismiss();
			}
		} else {
			hideDialogOnResume = true;
		}
	}

	/**
	 * Waits the error dialog to be dismissed by the user
	 */
	@Override
	public void waitForErrorDialogDismissed() {
		// Blocks the calling thread until dialogWasDismissed notifies defaultDialog. The callers
		// in this class run it on their own thread. It returns at once when no error dialog is
		// shown or it was already dismissed, and returns early on interrupt.
		if (defaultDialog != null) {
			synchronized (defaultDialog) {
				try {
					while (errorDialogPending) {
						defaultDialog.wait();
					}
				} catch (InterruptedException ie) {
					// No need catching
				}
			}
		}
	}

	@Override
	public void dialogWasDismissed(EIDialog dialog) {
		// Every dismissal frees the UI, whatever dialog it was.
		EIApplication.freeUI(getEIActivity());

		if (shouldHandleLoadingDialog && dialog instanceof EILoadingDialog) {
			// The flag covers exactly one dismissal and is reset here. Any other dismissal of the
			// loading dialog that belongs to loadingWebService counts as a cancel and interrupts
			// that service.
			if (ignoreNextLoadingDismissCallback) {
				ignoreNextLoadingDismissCallback = false;
			} else if (loadingWebService != null && loadingWebService == ((EILoadingDialog) dialog).getLoadingWebservice()) {
				loadingWebService.interrupt();
				loadingWebService = null;
			}
		} else if (dialog == defaultDialog) {
			// Wake up every thread waiting in waitForErrorDialogDismissed
			synchronized (defaultDialog) {
				errorDialogPending = false;
				defaultDialog.notifyAll();
			}
		}
	}

	@Override
	public void dialogViewWasAttachedToWindow(EIDialog dialog) {
		hasDisplayedLastDialog = true;
		if (nextDialogFragment != null) {
			showDialog(nextDialogFragment);
		}
	}

	@Override
	public void onDownloadStart(WebService ws, int fileSize) {
		if (ws == mainWebService && shouldHandleLoadingDialog) {
			forceHideMainAndLoadingDialogs();

			if (fragment != null && fragment.getActivity() != null) {
				// If neither a fragment activity nor an activity is available,
				// defaultLoadingDialog keeps its previous value, and the cast below assumes it is
				// an EIProgressDialog.
				defaultLoadingDialog = ((EIActivity) fragment.getActivity()).getDefaultProgressDialog();
			} else if (activity != null) {
				defaultLoadingDialog = ((EIActivity) activity).getDefaultProgressDialog();
			}

			// The progress dialog becomes the tracked dialog so later hide calls dismiss it. It is
			// shown with p.show() directly, bypassing the queue and the resumed-state check in
			// showDialog.
			dialogFragment = defaultLoadingDialog;

			EIProgressDialog p = (EIProgressDialog) defaultLoadingDialog;
			// A file size of -1 means the size is unknown
			if (fileSize == -1) {
				p.setIndeterminate(true);
			} else {
				p.setIndeterminate(false);
				// Both numbers use the unit derived from the total size, so the current amount is
				// shown in the same unit as the total.
				p.setProgressNumberFormat("%1d" + FileUtils.unitFromByteCount(fileSize, true, CAP_VALUE) + "/%2d"
						+ FileUtils.unitFromByteCount(fileSize, true, CAP_VALUE));
				p.setMax(FileUtils.valueFromByteCount(fileSize, true, CAP_VALUE));
			}
			p.show();
		}
	}

	@Override
	public void onDownloadProgress(WebService ws, int progress, int fileSize) {
		if (defaultLoadingDialog instanceof EIProgressDialog) {
			EIProgressDialog p = (EIProgressDialog) defaultLoadingDialog;
			if (fileSize != -1) {
				p.setProgress(FileUtils.valueFromByteCount(progress, fileSize, true, CAP_VALUE));
			}
		}
	}

	@Override
	public void onDownloadFinished(WebService ws, File savedFile, String mimeType) {
		if (ws == mainWebService && shouldHandleLoadingDialog) {
			FileUtils.openFile(savedFile, mimeType);
		}
	}

	@Override
	public void onError(WebServiceException exception, WebService service) {
		// A SessionException from any web service, main or not, leads to a disconnect. Other
		// errors are handled only for the main service, and only when the error-handling flag was
		// set.
		if (exception instanceof SessionException) {
			// Disconnect
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Waits to the previous dialog to be dismissed. Then disconnects.
					waitForErrorDialogDismissed();

					final EIActivity eiAct = getEIActivity();
					if (eiAct != null) {
						// disconnect runs on the UI thread. The wait before it happens on this
						// background thread.
						eiAct.runOnUiThread(new Runnable() {
							public void run() {
								eiAct.disconnect();
							}
						});
					}
				}
			}).start();
		} else if (service == mainWebService && shouldHandleErrorMessages) {
			// The error dialog is fetched once and reused for every later error.
			if (defaultDialog == null) {

				if (fragment != null && fragment.getActivity() != null) {
					defaultDialog = ((EIActivity) fragment.getActivity()).getDefaultErrorDialog();
				} else if (activity != null) {
					defaultDialog = ((EIActivity) activity).getDefaultErrorDialog();
				}
			}

			if (defaultDialog != null && getEIActivity() != null) {
				defaultDialog.setMessage(getEIActivity().getErrorMessageForException(exception));
				defaultDialog.setPrivateDialogListener(this);
				showDialog(defaultDialog);
			}

			if (shouldDoBackOnError) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Waits to the previous dialog to be dismissed. Then do back.
						waitForErrorDialogDismissed();
						if (getEIActivity() != null) {
							getEIActivity().popToLastBackStack();
						}
					}
				}).start();
			}
		}
	}

	@Override
	public void onServiceStarted(WebService service) {
		// Nothing to do
	}

	@Override
	public void onServiceFinished(WebService service) {
		// This uses the flag from the latest main call, whichever service has finished.
		if (shouldBlockUI) {
			EIApplication.freeUI(getEIActivity());
		}

		if (service == mainWebService && shouldHandleLoadingDialog && defaultLoadingDialog != null) {
			// Currently displayed dialog is the default one and needs to be closed.
			if (service == loadingWebService && dialogFragment == defaultLoadingDialog) {
				if (getEIActivity() != null && getEIActivity().isResumedEI()) {
					hideDialogOnResume = false;

					if (defaultLoadingDialog != null && defaultLoadingDialog.isShouldBeDismissedByNextDialog()) {
						// Closed even when its window is not attached yet, as a fast call finishes
						// first. Such a dialog never reports its attachment, so it is no longer the
						// current dialog, and a dialog waiting for that attachment is shown now.
						dialogFragment = null;
						defaultLoadingDialog.setDialogDismissable(true);
						defaultLoadingDialog.dismiss();
						if (nextDialogFragment != null) {
							showDialog(nextDialogFragment);
						}
					}
				} else {
					hideDialogOnResume = true;
				}
			}
		}
	}

	@Override
	public void notifyObserver(Object data) {
		// Nothing to do
	}

	@Override
	public void notifyError(Object data) {
		// The reload view is shown for a null payload, when there is no main service, or when the
		// payload equals the main service's class name. It applies to fragments only, and not when
		// ignoreReloadView is set.
		if ((data == null || mainWebService == null || data.equals(mainWebService.getClass().getName())) && fragment != null
				&& !ignoreReloadView) {
			// Shows the retry view
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Waits to the previous dialog to be dismissed. Then shows the reload view.
					waitForErrorDialogDismissed();
					if (fragment instanceof EIFragment) {
						((EIFragment) fragment).showErrorReloadView();
					}
				}
			}).start();
		}
	}

	/**
	 * In your activity or fragment {@link #onSaveInstanceState(Bundle)}, you MUST call this method
	 * 
	 * This method is called for all fields annotated with {@link Save}
	 * This method also check is there are EICache items that need to be saved.
	 * 
	 * @param outState
	 *            - the same Bundle which was send by {@link #onSaveInstanceState(Bundle)}
	 */
	public void onSaveInstanceState(Bundle outState) {
		Object o = fragment != null ? fragment : activity;

		// First, takes all fields with annotations "Save" to save it into bundle
		Class<?> c = o.getClass();
		// Only fields declared on the concrete class are read; fields inherited from superclasses
		// are not saved.
		Field[] fields = c.getDeclaredFields();
		for (Field f : fields) {
			if (f.isAnnotationPresent(Save.class)) {
				String n = f.getName();

				f.setAccessible(true);
				try {
					// Only Serializable values can be put into the bundle
					outState.putSerializable("Save|" + n, (Serializable) f.get(o));
				} catch (ClassCastException | IllegalArgumentException e) {
					// The value is not Serializable, it is not saved
				} catch (IllegalAccessException e) {
					// Should never get here, only non accessible if setting false for "setAccessible"
				}
			}
		}

		// -- If in Activity, check if we must save cache items

		if (o instanceof Activity) {
			// Then, takes EICache items
			for (Field f : fields) {
				String n = f.getName();

				try {
					// No setAccessible here, so a private EICache field is read only if it was
					// made accessible above because it is annotated with Save. Otherwise
					// IllegalAccessException skips it.
					Object cache = f.get(o);
					if (cache instanceof EICache) {
						// retrieve the getter of each EICache field which is not both static and final

						for (Field f2 : cache.getClass().getDeclaredFields()) {
							if (Modifier.isFinal(f2.getModifiers()) && Modifier.isStatic(f2.getModifiers())) {
								// Static final field, does not need to be saved
								continue;
							}

							try {
								String getter;
								// A boolean field x is read through isX(), any other field through
								// getX(). The getter must be declared on the cache's own class and
								// take no arguments.
								if (f2.getType() == boolean.class) {
									getter = "is" + f2.getName().substring(0, 1).toUpperCase() + f2.getName().substring(1);
								} else {
									getter = "get" + f2.getName().substring(0, 1).toUpperCase() + f2.getName().substring(1);
								}
								Method getterMethod = cache.getClass().getDeclaredMethod(getter);
								Serializable value = (Serializable) getterMethod.invoke(cache);
								// Example key: "EICache|cache|userName". Java field names cannot
								// contain "|", so the restore split always yields two parts for
								// keys written here.
								outState.putSerializable("EICache|" + n + "|" + f2.getName(), value);
							} catch (ClassCastException ioe) {
								// Not supposed to happen
							} catch (IllegalArgumentException | IllegalAccessException
									| NoSuchMethodException | InvocationTargetException iae) {
								// Getter not found or not accessible
							} catch (Exception e) {
								// Catch any other compatibility error that we cannot save it
							}
						}

					}
				} catch (IllegalArgumentException | IllegalAccessException iae) {
					// The field is not accessible
				}
			}
		}
	}


	/**
	 * In your activity or fragment {@link #onRestoreInstanceState(Bundle)} MUST call this method
	 * 
	 * This method is called for all fields annotated with {@link Save}
	 * This method also check is there are {@link EICache} items that need to be restored.
	 * 
	 * @param savedInstanceState
	 *            The Bundle holding the saved state
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		Object o = fragment != null ? fragment : activity;

		if (savedInstanceState != null) {
			Class<?> c = o.getClass();
			// First take the obvious field annotated, to get them from the Bundle
			Set<String> s = savedInstanceState.keySet();
			for (String key : s) {
				if (key == null) {
					continue;
				}

				if (key.startsWith("Save|")) {
					// 5 is the length of "Save|".
					String paramName = key.substring(5);

					try {
						Field f = c.getDeclaredField(paramName);
						f.setAccessible(true);
						// The bundle value is assigned as is. A type mismatch throws
						// IllegalArgumentException and the field is left unchanged.
						f.set(o, savedInstanceState.get(key));
					} catch (SecurityException | NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
						// Should never be reached here expect in case of errors, like field not found
					}
				} else if (key.startsWith("EICache|")) {
					// 8 is the length of "EICache|". For example, "EICache|cache|userName" gives
					// cacheName "cache" and paramName "userName", and so the setter "setUserName".
					String cacheKey = key.substring(8);
					String[] keyParts = cacheKey.split("\\|");

					if (keyParts.length != 2) {
						continue;
					}

					String cacheName = keyParts[0];
					String paramName = keyParts[1];

					try {
						Field f = c.getDeclaredField(cacheName);
						Object cache = f.get(o);

						String setter = "set" + paramName.substring(0, 1).toUpperCase() + paramName.substring(1);
						// The setter is matched by name only, and the first declared method with
						// that name is invoked. A wrong argument type is swallowed.
						for (Method m : cache.getClass().getDeclaredMethods()) {
							if (m.getName().equals(setter)) {
								m.invoke(cache, savedInstanceState.get(key));
								break;
							}
						}

					} catch (SecurityException | NoSuchFieldException | IllegalArgumentException
							| IllegalAccessException | InvocationTargetException iae) {
						// Should never be reached here expect in case of errors, like field not found
					}
				}
			}
		}
	}

}
