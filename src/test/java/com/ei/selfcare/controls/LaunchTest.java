/*
 * Tests the launcher routing. A new user (AppTestSupport(false)) is sent to the terms screen, then
 * back to SelfcareIdentActivity, which finishes again and opens the permission request. Only after
 * READ_PHONE_STATE is granted does the login form stay open. The second test records a first SIM,
 * logs in against the server with "stay connected" on, then relaunches with another SIM and
 * expects the stored login state to be wiped. Each test creates app itself because the constructor
 * argument differs, and tearDown stops its server.
 */
package com.ei.selfcare.controls;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.SubscriptionManager;

import com.ei.selfcare.AppTestSupport;
import com.ei.selfcare.R;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.controls.activities.SelfcareIdentActivity;
import com.ei.selfcare.controls.activities.SelfcarePermissionRequestActivity;
import com.ei.selfcare.controls.activities.SelfcareTermsAndConditionsActivity;
import com.ei.smm.controls.activities.SMMHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import static com.ei.selfcare.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's routing: terms, then the phone-state permission, then the SIM check and the login form. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	private AppTestSupport app;

	@After
	public void tearDown()
	{
		app.stop();
	}

	@Test
	public void newUserAcceptsTheTermsThenGrantsThePermissionBeforeTheLoginForm() throws Exception
	{
		app = new AppTestSupport(false);
		// Without accepted terms, the launcher finishes at once and hands over to the terms
		// screen.
		assertTrue(launch(null).isFinishing());
		Activity terms = nextStarted();
		assertEquals(SelfcareTermsAndConditionsActivity.class, terms.getClass());
		click(findText(terms, terms.getString(R.string.common_action_validate)));
		assertTrue(terms.isFinishing());
		assertTrue(SelfcarePreferences.hasValidatedTermsAndConditions());

		Activity ident = nextStarted();
		assertEquals(SelfcareIdentActivity.class, ident.getClass());
		// With the terms accepted but no permission yet, the login activity finishes again and
		// routes on.
		assertTrue(ident.isFinishing());
		Activity permission = nextStarted();
		assertEquals(SelfcarePermissionRequestActivity.class, permission.getClass());
		// a refusal keeps the user on the request screen
		answerPermissionRequest(permission, PackageManager.PERMISSION_DENIED);
		assertFalse(permission.isFinishing());
		// No activity is started, so the refusal leads nowhere.
		assertNull(shadowOf(permission).getNextStartedActivity());

		// Granting in the shadow as well as answering GRANTED keeps later permission checks
		// consistent with the answer.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		answerPermissionRequest(permission, PackageManager.PERMISSION_GRANTED);
		assertTrue(permission.isFinishing());
		Activity login = nextStarted();
		assertEquals(SelfcareIdentActivity.class, login.getClass());
		assertFalse(login.isFinishing());
		// The login form is now visible and not finishing.
		assertTrue(findText(login, login.getString(R.string.selfcare_action_connexion)).isShown());
	}

	@Test
	public void anotherSimClearsTheStoredLogin() throws Exception
	{
		app = new AppTestSupport();
		// Only the id differs between the two SIMs, and that is what marks the change.
		insertSim(1);
		SelfcareIdentActivity ident = launch(null);
		assertNull(dialogMessage(ident)); // the first SIM seen is only stored
		// "Stay connected" is switched on before login, so the clearing checked later has
		// something to reset.
		click(findText(ident, ident.getString(R.string.selfcare_ident_stay_connected)));
		logIn(ident, "0612345678", "secret1");
		// The server accepts these credentials, and the app moves on to the home screen.
		assertEquals(SMMHomeActivity.class, nextStarted().getClass());
		assertTrue(SelfcarePreferences.isRememberPasswd());

		// the next start, with another SIM
		SelfcarePreferences.getInstance().cleanSession();
		insertSim(2);
		SelfcareIdentActivity again = launch(null);
		// The SIM change is reported in a dialog on the login form.
		assertEquals(again.getString(R.string.selfcare_ident_sim_changed), dialogMessage(again));
		// Login, password, remember-password and stay-connected are all reset, even though the
		// last two had been set.
		assertEquals("", SelfcarePreferences.getLogin());
		assertEquals("", SelfcarePreferences.getPasswd());
		assertFalse(SelfcarePreferences.isRememberPasswd());
		assertFalse(SelfcarePreferences.isStayConnected());
		// The form shows the cleared values too, not a copy kept in memory.
		assertEquals("", loginFields(again)[0].getText().toString());
		assertEquals("", loginFields(again)[1].getText().toString());
	}

	/** Taps "accept" and answers the system's permission dialog as Android does. */
	private static void answerPermissionRequest(Activity permission, int result)
	{
		// Tapping accept makes the activity request the permission.
		click(permission.findViewById(R.id.button_accept));
		String[] asked = shadowOf(permission).getLastRequestedPermission().requestedPermissions;
		assertArrayEquals(new String[] { Manifest.permission.READ_PHONE_STATE }, asked);
		// Robolectric records the system permission dialog as a started activity; its intent is
		// used to return the answer.
		Intent dialog = shadowOf(permission).getNextStartedActivity();
		// Returning the names and results through these extras lets the activity handle the answer
		// as it would a real system reply.
		shadowOf(permission).receiveResult(dialog, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] { result }));
		idle();
	}

	private static void insertSim(int id)
	{
		SubscriptionManager manager = RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager.class);
		// Each call replaces the active list with a single subscription, so a new id looks like a
		// swapped SIM.
		shadowOf(manager).setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder().setId(id).buildSubscriptionInfo());
	}
}
