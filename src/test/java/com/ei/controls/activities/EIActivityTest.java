/*
 * Robolectric tests drive SMMMenuActivity against a local MockWebServer to check fragment
 * replacement and back navigation, the validate, info, time and loading dialogs, and how the
 * activity reacts to server error codes and to a lost network. Before each test the app's root URL
 * is pointed at the server, so each call made with the relative link lands on /page. The tests
 * queue JSON answers built by answer and drive the main looper through AppTestSupport or the
 * looper shadow. They find dialogs by scanning the fragment manager with shownDialog. Calls to the
 * server finish asynchronously, so the tests poll with waitFor instead of asserting at once.
 */
package com.ei.controls.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ei.R;
import com.ei.controls.fragments.EIFragment;
import com.ei.dialogs.EIDialog;
import com.ei.dialogs.EIInfoDialog;
import com.ei.dialogs.EILoadingDialog;
import com.ei.dialogs.EITimePickerDialog;
import com.ei.dialogs.EIValidateDialog;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.selfcare.AppTestSupport;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.controls.activities.SelfcareIdentActivity;
import com.ei.selfcare.webservices.SelfcareSpidWebservice;
import com.ei.smm.controls.activities.SMMMenuActivity;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceCallPolicy;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * EIActivity and its EICommonImpl, through the app's own activity (SMMMenuActivity under SelfcareApplication):
 * fragments, default dialogs, web-service errors and session loss. The server is a local MockWebServer.
 */
@RunWith(RobolectricTestRunner.class)
public class EIActivityTest
{
	/**
	 * As a JUnit rule the server starts before each test and shuts down after it, so queued
	 * answers do not carry over between tests.
	 */
	@Rule
	public final MockWebServer server = new MockWebServer();

	/**
	 * A relative link named page; with the root override it resolves to /page on the server, as
	 * the path assertion later shows.
	 */
	private final SpidLink link = new SpidLink("page", SpidLink.SpidLinkType.RELATIVE);

	@Before
	public void pointAppAtServer()
	{
		// Runs before any test builds its activity, so every call the activity makes goes to this
		// server.
		SelfcarePreferences.setOverrideRootUrl(server.url("/").toString());
	}

	@Test
	public void addedFragmentShowsAndBackRestoresThePreviousOne() throws Exception
	{
		SMMMenuActivity activity = Robolectric.buildActivity(SMMMenuActivity.class).setup().get();
		// Only the second add passes true, and pressing back later returns to this fragment
		// instead of finishing the activity.
		TextFragment first = activity.addOrReplaceSingleFragment(TextFragment.class, false);
		// Fragment transactions are applied through the looper, so it must be idled before the
		// fragment is current and resumed.
		AppTestSupport.idle();
		assertSame(first, activity.getCurrentDisplayedFragment());
		assertTrue(first.isResumed());
		ViewGroup holder = (ViewGroup) activity.findViewById(R.id.fragment_holder);
		assertEquals("default", ((TextView) holder.getChildAt(0)).getText().toString());

		Bundle args = new Bundle();
		args.putString("text", "second");
		TextFragment second = activity.addOrReplaceSingleFragment(TextFragment.class, args, true);
		AppTestSupport.idle();
		assertSame(second, activity.getCurrentDisplayedFragment());
		// The holder keeps a single child, so the second fragment's view replaced the first one
		// rather than stacking on it.
		assertEquals(1, holder.getChildCount());
		assertEquals("second", ((TextView) holder.getChildAt(0)).getText().toString());

		// Back restores the first fragment and its view, and the activity is not finishing because
		// a previous fragment remained.
		activity.onBackPressed();
		AppTestSupport.idle();
		assertSame(first, activity.getCurrentDisplayedFragment());
		assertEquals("default", ((TextView) holder.getChildAt(0)).getText().toString());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void validateDialogButtonsReachItsListener() throws Exception
	{
		SMMMenuActivity activity = Robolectric.buildActivity(SMMMenuActivity.class).setup().get();
		// Records listener events in order, so both which callbacks ran and their sequence can be
		// asserted.
		final List<String> calls = new ArrayList<>();
		EIValidateDialogListener listener = new EIValidateDialogListener()
		{
			@Override
			public void okWasPressed(EIDialog dialog)
			{
				calls.add("ok");
			}

			@Override
			public void cancelWasPressed(EIDialog dialog)
			{
				calls.add("cancel");
			}

			@Override
			public void dialogWasDismissed(EIDialog dialog)
			{
				calls.add("dismissed");
			}
		};

		EIValidateDialog dialog = activity.showDefaultValidateDialog("Save?", listener);
		AppTestSupport.idle();
		assertTrue(dialog.getDialog().isShowing());
		assertEquals("Save?", dialog.getMessageTextView().getText().toString());
		AppTestSupport.click(dialog.getValidateButton());
		// Pressing validate calls okWasPressed and then dialogWasDismissed, and the dialog
		// fragment is removed afterwards.
		assertEquals("[ok, dismissed]", calls.toString());
		assertFalse(dialog.isAdded());

		calls.clear();
		// A new dialog is shown for the second question, with its cancel button visible.
		dialog = activity.showDefaultValidateDialog("Quit?", listener);
		AppTestSupport.idle();
		assertEquals(View.VISIBLE, dialog.getCancelButton().getVisibility());
		AppTestSupport.click(dialog.getCancelButton());
		assertEquals("[cancel, dismissed]", calls.toString());
	}

	@Test
	public void serverErrorOfTheMainCallOpensTheErrorDialogWithTheServersMessage() throws Exception
	{
		// Two identical answers, one for the secondary call and one for the main call, which the
		// server hands out in request order.
		server.enqueue(answer(7, "Ligne suspendue"));
		server.enqueue(answer(7, "Ligne suspendue"));
		SMMMenuActivity activity = Robolectric.buildActivity(SMMMenuActivity.class).setup().get();

		// a secondary call's error is not shown
		WebService secondary = new SelfcareSpidWebservice(link, null, activity);
		activity.callWebService(secondary);
		// Waits until the request reached the server and the call ended, then idles so any dialog
		// it might post has had its chance to appear.
		AppTestSupport.waitFor(() -> server.getRequestCount() == 1 && !secondary.isRunning());
		AppTestSupport.idle();
		assertNull(errorDialog(activity));

		// the main call, as a page link starts it, shows the server's message
		SpidUtils.callSpidWebService(activity, link, null, activity, activity.getView());
		// The dialog appears only after the background call returns, so the test polls for it.
		AppTestSupport.waitFor(() -> errorDialog(activity) != null);
		TextView message = (TextView) errorDialog(activity).getView().findViewById(R.id.message);
		assertEquals("Ligne suspendue", message.getText().toString());
		// takeRequest returns the earliest recorded request; the query string is stripped before
		// the path is compared.
		assertEquals("/page", server.takeRequest().getPath().replaceAll("\\?.*", ""));

		// once read, a later error shows its own message
		AppTestSupport.click(errorDialog(activity).getView().findViewById(R.id.validate));
		// Validating removes the dialog at once, which lets the next error open a new one with its
		// own text.
		assertNull(errorDialog(activity));
		// A different code and message, to show that the second dialog does not reuse the first
		// one's text.
		server.enqueue(answer(9, "Compte bloqué"));
		SpidUtils.callSpidWebService(activity, link, null, activity, activity.getView());
		AppTestSupport.waitFor(() -> errorDialog(activity) != null);
		message = (TextView) errorDialog(activity).getView().findViewById(R.id.message);
		assertEquals("Compte bloqué", message.getText().toString());
	}

	@Test
	public void expiredSessionDisconnectsToTheLoginScreenOnceTheShownErrorIsRead() throws Exception
	{
		// The first answer puts an error dialog on screen, and the second carries code 1, which
		// the later call treats as an expired session.
		server.enqueue(answer(7, "Ligne suspendue"));
		server.enqueue(answer(1, "Session expirée"));
		SelfcarePreferences.getInstance().initializeSessionTimer();
		SMMMenuActivity activity = Robolectric.buildActivity(SMMMenuActivity.class).setup().get();
		SpidUtils.callSpidWebService(activity, link, null, activity, activity.getView());
		AppTestSupport.waitFor(() -> errorDialog(activity) != null);

		// a call answered with the session-expired code waits for the error dialog to be closed
		WebService expired = new SelfcareSpidWebservice(link, null, activity);
		activity.callWebService(expired);
		// Two requests in all: the main call and this one.
		AppTestSupport.waitFor(() -> server.getRequestCount() == 2 && !expired.isRunning());
		// Ten rounds of idling and short sleeps give background work time to post a navigation, so
		// the null check below is meaningful.
		for (int i = 0; i < 10; i++)
		{
			AppTestSupport.idle();
			Thread.sleep(20);
		}
		// No screen was started while the error dialog stays open.
		assertNull(shadowOf(activity).peekNextStartedActivity());

		AppTestSupport.click(errorDialog(activity).getView().findViewById(R.id.validate));
		// Closing the dialog releases the pending disconnect, which starts the login screen
		// asynchronously, hence the wait.
		AppTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SelfcareIdentActivity.class.getName(), next.getComponent().getClassName());
		// The login screen is marked as started after a disconnect, and the preferences no longer
		// report an authenticated user.
		assertTrue(next.getBooleanExtra(EIActivity.EXTRA_STARTED_AFTER_DISCONNECT, false));
		assertFalse(SelfcarePreferences.getInstance().isAuthenticated());
	}

	@Test
	public void timeDialogWithoutAPickerValidatesTheTimeItWasGiven() throws Exception
	{
		SMMMenuActivity activity = Robolectric.buildActivity(SMMMenuActivity.class).setup().get();
		final List<String> calls = new ArrayList<>();
		// Built with hour 9, minute 30 and the plain validate layout, which holds no picker, so
		// the dialog's date stays at the time it was given.
		EITimePickerDialog dialog = EITimePickerDialog.newInstance(9, 30, "OK", "Cancel", R.layout.dialog_validate, new EIValidateDialogListener()
		{
			@Override
			public void okWasPressed(EIDialog dialog)
			{
				// HOUR_OF_DAY uses the 0 to 23 range, so the given 9 comes back unchanged.
				calls.add("ok " + dialog.getDate().get(Calendar.HOUR_OF_DAY) + ":" + dialog.getDate().get(Calendar.MINUTE));
			}

			@Override
			public void cancelWasPressed(EIDialog dialog)
			{
				calls.add("cancel");
			}

			@Override
			public void dialogWasDismissed(EIDialog dialog)
			{
				calls.add("dismissed");
			}
		});
		activity.showCustomDialog(dialog);
		AppTestSupport.idle();
		// The validate button of the inflated layout is looked up in the dialog's own view.
		AppTestSupport.click(dialog.getView().findViewById(R.id.validate));
		assertEquals("[ok 9:30, dismissed]", calls.toString());
		assertFalse(dialog.isAdded());
	}

	@Test
	public void infoDialogThatClosesTheScreenDoesSoWhenAskedForWhilePaused() throws Exception
	{
		ActivityController<SMMMenuActivity> controller = Robolectric.buildActivity(SMMMenuActivity.class).setup();
		SMMMenuActivity activity = controller.get();
		// The info dialog is asked for while paused, and it is only after resume and idling that
		// it is on screen to be clicked.
		controller.pause();
		activity.showDefaultInfoDialogAndKillMe("Offer ended");
		controller.resume();
		AppTestSupport.idle();
		// the info dialog, found as the error dialog is
		AppTestSupport.click(errorDialog(activity).getView().findViewById(R.id.validate));
		// Validating this info dialog finishes the activity as well as closing the dialog.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backOnErrorWaitsUntilTheErrorIsRead() throws Exception
	{
		SMMMenuActivity activity = Robolectric.buildActivity(SMMMenuActivity.class).setup().get();
		AppTestSupport.idle();
		// without network the main call fails at once; its start and then its error come through the main looper
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// The two policy flags are combined with a bitwise or: errors are handled with a dialog,
		// and the activity goes back after an error.
		activity.callMainWebService(new SelfcareSpidWebservice(link, null, activity), WebServiceCallPolicy.HANDLE_ERRORS | WebServiceCallPolicy.DO_BACK_ON_ERROR);
		// This first task is the start of the call.
		shadowOf(Looper.getMainLooper()).runOneTask();
		// the error: its dialog is committed, not yet added, when the thread that goes back starts
		shadowOf(Looper.getMainLooper()).runOneTask();
		// Gives the thread that goes back time to run; the activity still being alive shows that
		// it waits for the dialog to be read.
		Thread.sleep(200);
		AppTestSupport.idle();
		assertFalse(activity.isFinishing());

		AppTestSupport.click(errorDialog(activity).getView().findViewById(R.id.validate));
		// Once the error is read, going back finishes the activity, which happens off the test
		// thread, hence the wait.
		AppTestSupport.waitFor(activity::isFinishing);
	}

	@Test
	public void loadingDialogOfACallThatFinishesBeforeItShowsIsClosedAndTheNextOneShowsAndCancels() throws Exception
	{
		SMMMenuActivity activity = Robolectric.buildActivity(SMMMenuActivity.class).setup().get();
		AppTestSupport.idle();
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Saved so the network can be restored for the second call.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// without network the call finishes at once: its end is queued behind the dialog's transaction
		shadowOf(connectivity).setActiveNetworkInfo(null);
		activity.callMainWebService(new SelfcareSpidWebservice(link, null, activity), WebServiceCallPolicy.HANDLE_LOADING);
		// Runs what is due within one second of looper time; the finished call's loading dialog
		// must then be gone, not left on screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shownDialog(activity, EILoadingDialog.class));

		// the next call, with no answer queued, stays in flight: its dialog is not held back, and the user's cancel interrupts it
		shadowOf(connectivity).setActiveNetworkInfo(network);
		WebService slow = new SelfcareSpidWebservice(link, null, activity);
		// No answer is queued, so the request stays open on the server.
		activity.callMainWebService(slow, WebServiceCallPolicy.HANDLE_LOADING);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A back press on the loading dialog closes it and must also stop the call.
		shownDialog(activity, EILoadingDialog.class).getDialog().onBackPressed();
		AppTestSupport.idle();
		assertNull(shownDialog(activity, EILoadingDialog.class));
		assertFalse(slow.isRunning());
	}

	/**
	 * Builds the JSON body the app reads, a numeric returnCode and a message; the message is
	 * inserted raw, so it must contain no quote or backslash.
	 */
	private static MockResponse answer(int returnCode, String message)
	{
		return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
				.setBody("{\"returnCode\":" + returnCode + ",\"message\":\"" + message + "\"}");
	}

	/**
	 * @return the error dialog on screen, or null
	 */
	private static EIInfoDialog errorDialog(EIActivity activity)
	{
		// Errors and info messages are both shown as EIInfoDialog, so the first one showing is
		// taken.
		return shownDialog(activity, EIInfoDialog.class);
	}

	/**
	 * @return the dialog of this type on screen, or null
	 */
	private static <T extends EIDialog> T shownDialog(EIActivity activity, Class<T> type)
	{
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
		{
			// Requires the fragment to be added and its Dialog to be showing, so a dialog that is
			// committed but not yet attached, or already dismissed, gives null.
			if (type.isInstance(fragment) && fragment.isAdded() && type.cast(fragment).getDialog().isShowing())
			{
				return type.cast(fragment);
			}
		}
		return null;
	}

	/**
	 * Shows its "text" argument, "default" without one.
	 */
	public static class TextFragment extends EIFragment
	{
		@Override
		protected int getErrorReloadLayoutId()
		{
			return NO_ERROR_LAYOUT;
		}

		@Override
		public View onCreateMainView(LayoutInflater inflater, ViewGroup container)
		{
			TextView view = new TextView(getActivity());
			// Null arguments, as with the first add in the back test, give the default text.
			view.setText(getArguments() != null ? getArguments().getString("text") : "default");
			return view;
		}
	}
}
