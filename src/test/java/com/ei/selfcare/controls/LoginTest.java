/*
 * Drives the login screen end to end under Robolectric, against the server that AppTestSupport
 * exposes as app.server. Each test launches the login activity, fills and submits the form through
 * the shared static helpers, then follows the activities it starts. The tests check the shown
 * texts, the stored preferences and the session state. The restart helper clears the session on
 * both the app side and the server side, so a later launch behaves as a new start of the app while
 * the stored login choices stay.
 */
package com.ei.selfcare.controls;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.widget.CheckBox;

import com.ei.selfcare.AppTestSupport;
import com.ei.selfcare.R;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.controls.activities.SelfcareIdentActivity;
import com.ei.selfcare.controls.activities.SelfcareSettingsActivity;
import com.ei.selfcare.controls.activities.SelfcareTermsAndConditionsActivity;
import com.ei.selfcare.controls.fragments.SelfcareBurgerMenuFragment;
import com.ei.smm.controls.activities.SMMHomeActivity;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ei.selfcare.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest
{
	/**
	 * Built anew for every test so that no server state or session carries over; stop must run
	 * after each test.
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
		// Runs after every test, even a failing one, so the support objects of one test never
		// outlive it.
		app.stop();
	}

	@Test
	public void goodLoginStoresTheUserInfosAndOpensTheHomePage() throws Exception
	{
		// A null intent opens the login screen with no extras, which is the plain start of the
		// app.
		SelfcareIdentActivity ident = launch(null);
		logIn(ident, "0612345678", "secret1");
		// The home page must be the first activity the login starts; its class, the stored user
		// name and the welcome text together prove that the server's answer was kept and shown.
		Activity home = nextStarted();
		assertEquals(SMMHomeActivity.class, home.getClass());
		assertEquals("Jeanne Martin", SelfcarePreferences.getUserInfo().getUserName());
		// The welcome text appears only once the home page has loaded its content, hence the wait.
		assertNotNull(waitFor(() -> findText(home, "Bienvenue")));
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndAnEmptyLoginIsRefusedBeforeAnyCall() throws Exception
	{
		SelfcareIdentActivity ident = launch(null);
		// A second server that must never be called: the root URL points at it while the empty
		// login is submitted, so any request would show in its request count.
		MockWebServer probe = new MockWebServer();
		probe.start();
		SelfcarePreferences.setOverrideRootUrl(probe.url("/").toString());
		logIn(ident, "", "secret1");
		// The mandatory-field error is checked without waiting, so the refusal happens on the
		// screen itself and not after a reply.
		assertNotNull(findText(ident, ident.getString(R.string.common_error_mandatory_field)));

		// Points the app back at the test server before the wrong password is sent, so the error
		// message below is the one that server returns.
		SelfcarePreferences.setOverrideRootUrl("http://localhost:" + app.server.getPort() + "/");
		logIn(ident, "0612345678", "wrong");
		assertEquals("Identifiant ou mot de passe incorrect", waitFor(() -> dialogMessage(ident)));
		// Checked only after both attempts, so it proves that the empty login sent nothing to the
		// probe.
		assertEquals(0, probe.getRequestCount());
		probe.shutdown();
		// A refused login leaves the user on the form: the screen is not finishing, no page is
		// started and no session is opened.
		assertFalse(ident.isFinishing());
		assertNull(shadowOf(ident).getNextStartedActivity());
		assertFalse(SelfcarePreferences.getInstance().isAuthenticated());
	}

	@Test
	public void rememberedPasswordRefillsTheFormAndStayConnectedLogsInAtTheNextStart() throws Exception
	{
		SelfcareIdentActivity ident = launch(null);
		// Ticking remember before the first login is what makes the next start refill both fields.
		click(findText(ident, ident.getString(R.string.selfcare_ident_remember_passwd)));
		logIn(ident, "0612345678", "secret1");
		assertEquals(SMMHomeActivity.class, nextStarted().getClass());

		// restart drops only the sessions, not the stored preferences, which is why the login and
		// password come back on the next launch.
		restart();
		SelfcareIdentActivity again = launch(null);
		assertEquals("0612345678", loginFields(again)[0].getText().toString());
		assertEquals("secret1", loginFields(again)[1].getText().toString());
		CheckBox stay = (CheckBox) findText(again, again.getString(R.string.selfcare_ident_stay_connected));
		// Stay connected was left unticked at the first login; ticking it now stores it together
		// with this second login.
		assertFalse(stay.isChecked());
		click(stay);
		click(findText(again, again.getString(R.string.selfcare_action_connexion)));
		assertEquals(SMMHomeActivity.class, nextStarted().getClass());

		restart();
		// With stay connected stored, this launch logs in by itself: the home page starts without
		// any click and the login screen finishes.
		SelfcareIdentActivity third = launch(null);
		Activity home = nextStarted();
		assertEquals(SMMHomeActivity.class, home.getClass());
		assertTrue(third.isFinishing());
		assertNotNull(waitFor(() -> findText(home, "Bienvenue")));
	}

	@Test
	public void loginScreenRowsOpenTheirPages() throws Exception
	{
		SelfcareIdentActivity ident = launch(null);
		// Each pair holds a row label on the login screen and a text expected on the page that row
		// opens; the text is waited for because those pages load their content.
		String[][] rows = { { ident.getString(R.string.selfcare_ident_forgotten_passwd), "Recevoir un nouveau mot de passe" },
				{ ident.getString(R.string.selfcare_ident_useful_number), "Services payants" },
				{ ident.getString(R.string.selfcare_ident_faq), "Mon compte" },
				{ ident.getString(R.string.selfcare_ident_cgu), "Article 1 - Objet" } };
		for (String[] row : rows)
		{
			click(findText(ident, row[0]));
			Activity page = nextStarted();
			// The row label is the failure message, so a failing assertion names the row that
			// broke.
			assertNotNull(row[0], waitFor(() -> findText(page, row[1])));
		}
		// The terms page is identified by its class and its back button rather than by loaded
		// text.
		click(findText(ident, ident.getString(R.string.selfcare_ident_terms_and_conditions)));
		Activity terms = nextStarted();
		assertEquals(SelfcareTermsAndConditionsActivity.class, terms.getClass());
		assertNotNull(findText(terms, terms.getString(R.string.common_back)));
		// Opening these pages leaves the login screen alive beneath them.
		assertFalse(ident.isFinishing());
	}

	@Test
	public void notificationUrlOpensItsPageAfterLogin() throws Exception
	{
		// The extra carries the page path to open; with it the login screen shows a notification
		// notice, and after login it starts that page instead of the home page.
		SelfcareIdentActivity ident = launch(new Intent().putExtra("com.ei.selfcare.controls.activities.SelfcareIdentActivity.SPID_NOTIFICATION_URL", "spid/conso"));
		assertNotNull(findText(ident, ident.getString(R.string.selfcare_ident_notification)));
		logIn(ident, "0612345678", "secret1");
		Activity page = nextStarted();
		assertNotNull(waitFor(() -> findText(page, "Ce mois-ci")));
		// Unlike the automatic login, this path does not finish the login screen.
		assertFalse(ident.isFinishing());
		// neither remember nor stay connected ticked: the password is not kept
		assertEquals("0612345678", SelfcarePreferences.getLogin());
		assertEquals("", SelfcarePreferences.getPasswd());
	}

	@Test
	public void burgerMenuShowsTheUserAndItsEntriesOpenTheirPages() throws Exception
	{
		logIn(launch(null), "0612345678", "secret1");
		SMMHomeActivity home = (SMMHomeActivity) nextStarted();
		// The home page holds the burger menu fragment in its sliding menu holder.
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.sliding_menu_holder) instanceof SelfcareBurgerMenuFragment);
		// The drawer is opened without animation, then the looper is idled so that its views exist
		// before they are looked up by text.
		home.getDrawerLayout().openDrawer(GravityCompat.START, false);
		idle();
		assertNotNull(findText(home, "Jeanne Martin"));
		assertNotNull(findText(home, "0612345678"));

		// Every entry is clicked on the home page, which keeps the drawer; each entry starts a new
		// activity, taken in turn.
		click(findText(home, home.getString(R.string.menu_consumption)));
		Activity conso = nextStarted();
		assertNotNull(waitFor(() -> findText(conso, "Ce mois-ci")));
		click(findText(home, home.getString(R.string.menu_settings)));
		assertEquals(SelfcareSettingsActivity.class, nextStarted().getClass());
		click(findText(home, home.getString(R.string.terms_and_condition_title)));
		assertEquals(SelfcareTermsAndConditionsActivity.class, nextStarted().getClass());

		// "main menu" goes back to the login screen, which reopens the home page while the session lasts
		click(findText(home, home.getString(R.string.menu_identification)));
		// Finding a live session, the login screen starts the home page again and finishes itself.
		Activity ident = nextStarted();
		assertEquals(SelfcareIdentActivity.class, ident.getClass());
		assertEquals(SMMHomeActivity.class, nextStarted().getClass());
		assertTrue(ident.isFinishing());
	}

	/** As a new start of the app: no session yet. */
	private void restart() throws Exception
	{
		// Clears the app's session and the server's sessions, so neither side remembers the login;
		// the stored login, password and ticked boxes remain.
		SelfcarePreferences.getInstance().cleanSession();
		app.server.dropSessions();
	}
}
