/*
 * Covers the settings page, log out, the page that forgets the password and disconnection after a
 * spell in the background, each test starting from a fresh AppTestSupport and a login.
 * logInAndOpenHome ticks the requested login boxes by their label resources before logging in and
 * returns the home page. The helpers fragment and textIn scope lookups to a single fragment's
 * view, and both fail the test with an AssertionError when nothing matches. The tall screen
 * qualifier lets every settings row be laid out, so the rows can be found by their text.
 */
package com.ei.selfcare.controls;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.widget.TextView;

import com.ei.controls.activities.EIActivity;
import com.ei.selfcare.AppTestSupport;
import com.ei.selfcare.R;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.controls.activities.SelfcareIdentActivity;
import com.ei.selfcare.controls.activities.SelfcareSettingsActivity;
import com.ei.selfcare.controls.application.SelfcareApplication;
import com.ei.selfcare.controls.fragments.settings.SelfcareIdentSettingFragment;
import com.ei.selfcare.controls.fragments.settings.SelfcareNotificationSettingFragment;
import com.ei.smm.controls.activities.SMMHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static com.ei.selfcare.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (alerts, connection, help), log out, background disconnection and the page that forgets the password. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class SettingsAndSessionTest
{
	/**
	 * Recreated before every test and stopped after it.
	 */
	private AppTestSupport app;

	@Before
	public void setUp() throws Exception
	{
		app = new AppTestSupport();
	}

	@After
	public void tearDown()
	{
		app.stop();
	}

	/** Logs in with the given login-form boxes ticked and returns the home page. */
	private static SMMHomeActivity logInAndOpenHome(int... boxes) throws Exception
	{
		// Each value is the string resource of a checkbox label. Every click toggles its box once,
		// so an id passed twice leaves that box unticked, and passing no ids logs in with every
		// box as the screen starts.
		SelfcareIdentActivity ident = launch(null);
		for (int box : boxes)
		{
			click(findText(ident, ident.getString(box)));
		}
		logIn(ident, "0612345678", "secret1");
		Activity home = nextStarted();
		assertEquals(SMMHomeActivity.class, home.getClass());
		return (SMMHomeActivity) home;
	}

	@Test
	public void settingsStoreTheAlertAndConnectionChoicesAndHelpOpensTheHelpPage() throws Exception
	{
		// Remember is ticked at login, so the password is stored until the settings page untick it
		// below.
		SMMHomeActivity home = logInAndOpenHome(R.string.selfcare_ident_remember_passwd);
		assertEquals("secret1", SelfcarePreferences.getPasswd());
		home.getDrawerLayout().openDrawer(GravityCompat.START, false);
		idle();
		click(findText(home, home.getString(R.string.menu_settings)));
		FragmentActivity settings = (FragmentActivity) nextStarted();
		assertEquals(SelfcareSettingsActivity.class, settings.getClass());

		// Lookups run inside each fragment's own view because both settings forms carry a validate
		// button, and a page-wide search could hit the wrong one.
		View alerts = fragment(settings, SelfcareNotificationSettingFragment.class).getView();
		// Clicks toggle the boxes: categories 1 and 3 end up off while the untouched category 2
		// stays on, and validating stores all three together with a saved-changes dialog.
		click(textIn(alerts, settings.getString(R.string.selfcare_settings_alerts_category_1)));
		click(textIn(alerts, settings.getString(R.string.selfcare_settings_alerts_category_3)));
		click(textIn(alerts, settings.getString(R.string.common_action_validate)));
		assertFalse(SelfcarePreferences.isNotificationType1Enabled());
		assertTrue(SelfcarePreferences.isNotificationType2Enabled());
		assertFalse(SelfcarePreferences.isNotificationType3Enabled());
		assertEquals(settings.getString(R.string.selfcare_changes_saved), dialogMessage(settings));
		((DialogFragment) fragment(settings, DialogFragment.class)).dismiss();
		// The dialog is dismissed and the looper idled so that the second validation shows a new
		// dialog, whose message is read below.
		idle();

		View connection = fragment(settings, SelfcareIdentSettingFragment.class).getView();
		// Unticking remember also clears the stored password and stay connected, while ticking
		// background disconnection turns that setting on; all of it takes effect only on validate.
		click(textIn(connection, settings.getString(R.string.selfcare_ident_remember_passwd)));
		click(textIn(connection, settings.getString(R.string.selfcare_settings_background_dcnx)));
		click(textIn(connection, settings.getString(R.string.common_action_validate)));
		assertEquals("", SelfcarePreferences.getPasswd());
		assertFalse(SelfcarePreferences.isRememberPasswd());
		assertFalse(SelfcarePreferences.isStayConnected());
		assertTrue(SelfcarePreferences.isBackgroundDcnx());
		assertEquals(settings.getString(R.string.selfcare_changes_saved), dialogMessage(settings));

		// Help is an action bar menu item, so it is clicked through the shadow rather than found
		// by its text.
		shadowOf(settings).clickMenuItem(R.id.action_help);
		Activity help = nextStarted();
		assertNotNull(waitFor(() -> findText(help, "Besoin d'aide ?")));
	}

	@Test
	public void thePageThatForgetsThePasswordThenLogOutEndTheSessionOnTheLoginForm() throws Exception
	{
		// Only stay connected is ticked, yet remember password ends up set as well, as the next
		// assertion shows.
		SMMHomeActivity home = logInAndOpenHome(R.string.selfcare_ident_stay_connected);
		assertTrue(SelfcarePreferences.isRememberPasswd());
		// The link sits in the home page's loaded content, hence the wait.
		click(waitFor(() -> findText(home, "Oublier mon mot de passe")));
		Activity forget = nextStarted();
		// Merely opening that page clears the password and both connection flags.
		assertEquals("", SelfcarePreferences.getPasswd());
		assertFalse(SelfcarePreferences.isRememberPasswd());
		assertFalse(SelfcarePreferences.isStayConnected());

		click(waitFor(() -> findText(forget, "Se déconnecter")));
		// Log out ends the session at once and starts the login screen, flagged as started after a
		// disconnect. The screen does not finish since stay connected is now off, and it keeps the
		// login but leaves the password empty.
		assertFalse(SelfcarePreferences.getInstance().isAuthenticated());
		Activity login = nextStarted();
		assertEquals(SelfcareIdentActivity.class, login.getClass());
		assertTrue(((EIActivity) login).isStartedAfterDisconnect());
		assertFalse(login.isFinishing());
		assertEquals("0612345678", loginFields(login)[0].getText().toString());
		assertEquals("", loginFields(login)[1].getText().toString());
	}

	@Test
	public void comingBackAfterMoreThanTwoSecondsInTheBackgroundDisconnects() throws Exception
	{
		// Set before the launch so the app applies background disconnection from the first screen
		// on.
		SelfcarePreferences.setBackgroundDcnx(true);
		SelfcareIdentActivity ident = launch(null);
		logIn(ident, "0612345678", "secret1");
		// The home page is rebuilt by hand from the intent the login started, so that the
		// ActivityController can drive its pause, stop, restart and resume.
		Intent intent = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		ActivityController<SMMHomeActivity> home = Robolectric.buildActivity(SMMHomeActivity.class, intent).setup();
		idle();

		// a quick switch to another screen keeps the session
		home.pause().resume();
		idle();
		assertFalse(home.get().isFinishing());
		assertTrue(SelfcarePreferences.getInstance().isAuthenticated());

		// Stopping puts the app in the background; the test waits until the application reports
		// that it has been there before bringing the page back.
		home.pause().stop();
		SelfcareApplication application = (SelfcareApplication) RuntimeEnvironment.getApplication();
		waitFor(application::isHasBeenInBackground);
		// On return the home page finishes, the session is gone, and the login screen is started
		// with the after-disconnect extra set to true.
		home.restart().resume();
		idle();
		assertTrue(home.get().isFinishing());
		assertFalse(SelfcarePreferences.getInstance().isAuthenticated());
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SelfcareIdentActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra(EIActivity.EXTRA_STARTED_AFTER_DISCONNECT, false));
	}

	/**
	 * Returns the first fragment of the given type in the manager's list; when none matches it
	 * throws an AssertionError naming the type, so the test fails there instead of on a null
	 * later.
	 */
	private static Fragment fragment(FragmentActivity activity, Class<?> type)
	{
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
		{
			if (type.isInstance(f))
			{
				return f;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/**
	 * Returns the first TextView under root, in the order of descendants, whose text equals the
	 * given one exactly; a label that differs in case or spacing is not found.
	 */
	private static TextView textIn(View root, String text)
	{
		for (View v : descendants(root))
		{
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			{
				return (TextView) v;
			}
		}
		throw new AssertionError("no " + text);
	}
}
