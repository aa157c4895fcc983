/*
 * Tests the diagnosis flow across SelfcareIdentActivity and SelfcareDiagnosisActivity on a device
 * with a ready SIM, mobile data enabled but disconnected, and no active network. That state makes
 * the login form offer the diagnosis. setUp replaces the Wi-Fi network that AppTestSupport
 * installs with none, and tearDown stops the server. Each test presses the diagnosis button,
 * inspects the data SMS recorded by the SmsManager shadow, and feeds a reply through reply(). The
 * outcome is read from the text on screen or from dialogMessage, and from
 * SelfcarePreferences.isDiagnosisAlreadyRun.
 */
package com.ei.selfcare.controls;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.ei.selfcare.AppTestSupport;
import com.ei.selfcare.R;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.controls.activities.SelfcareDiagnosisActivity;
import com.ei.selfcare.controls.activities.SelfcareIdentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSmsManager;

import static com.ei.selfcare.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The APN alert of the login form and the network diagnosis by SMS; Robolectric's telephony and SMS shadows stand in for the device. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosisTest
{
	/** SMS-DELIVER PDUs from 0600000000: a header addressing port 16001, then the 7-bit text DIAG=OK or DIAG=KO. */
	private static final String DIAG_OK = "00440A8160000000000000421052214300000F0605043E810000C464F0D87B2E01";
	/**
	 * Drives the failure branch in the second test.
	 */
	private static final String DIAG_KO = "00440A8160000000000000421052214300000F0605043E810000C464F0D85B3E01";

	/**
	 * Created fresh in setUp and stopped in tearDown, so each test gets its own server on a free
	 * port.
	 */
	private AppTestSupport app;

	@Before
	public void setUp() throws Exception
	{
		app = new AppTestSupport();
		// This must come after the AppTestSupport constructor, which would otherwise leave an
		// active Wi-Fi network in place.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setDataState(TelephonyManager.DATA_DISCONNECTED);
		shadowOf(tm).setDataEnabled(true);
		// A lookup of the manager for the default data subscription returns this configured
		// instance, so the settings above apply there too.
		shadowOf(tm).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), tm);
		// This id is the IMEI= payload that the first test expects in the sent SMS.
		shadowOf(tm).setDeviceId("356938035643809");
		// The diagnosis sends its SMS through SmsManager, which needs this permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
	}

	@After
	public void tearDown()
	{
		app.stop();
	}

	@Test
	public void withoutMobileDataTheLoginFormOffersTheDiagnosisThatSendsTheSmsAndShowsTheReply() throws Exception
	{
		SelfcareIdentActivity ident = launch(null);
		assertNotNull(findText(ident, ident.getString(R.string.selfcare_ident_alertapn)));
		// Tapping finishes the login form and starts the diagnosis; nextStarted waits for that
		// start at application level.
		click(findText(ident, ident.getString(R.string.selfcare_action_solve_problem)));
		assertTrue(ident.isFinishing());
		Activity diagnosis = nextStarted();
		assertEquals(SelfcareDiagnosisActivity.class, diagnosis.getClass());

		click(diagnosis.findViewById(R.id.button));
		// The shadow keeps only the last data message, which is the one just sent by the tap.
		ShadowSmsManager.DataMessageParams sms = shadowOf(SmsManager.getDefault()).getLastSentDataMessageParams();
		assertEquals("0600000000", sms.getDestinationAddress());
		assertEquals(16001, sms.getDestinationPort());
		assertEquals("IMEI=356938035643809", new String(sms.getData()));
		reply(DIAG_OK);
		// waitFor retries because the reply is handled after the broadcast, not at once.
		assertNotNull(waitFor(() -> findText(diagnosis, diagnosis.getString(R.string.selfcare_diagnosis_success_text))));
		// A successful reply records that the diagnosis has run, which later hides the alert.
		assertTrue(SelfcarePreferences.isDiagnosisAlreadyRun());
		click(findText(diagnosis, diagnosis.getString(R.string.common_ok)));
		assertTrue(diagnosis.isFinishing());

		// once run, the diagnosis is no longer offered
		SelfcareIdentActivity again = launch(null);
		// The alert is gone on the next launch, and the connect button is shown instead.
		assertNull(findText(again, again.getString(R.string.selfcare_ident_alertapn)));
		assertNotNull(findText(again, again.getString(R.string.selfcare_action_connexion)));
	}

	@Test
	public void aKoReplyOrNoReplyEndsTheDiagnosisOnAnError() throws Exception
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelfcareDiagnosisActivity.class);
		// An explicit intent opens the diagnosis directly, without going through the login form.
		FragmentActivity failed = (FragmentActivity) start(intent);
		click(failed.findViewById(R.id.button));
		reply(DIAG_KO);
		assertEquals(failed.getString(R.string.seflcare_diagnosis_failure), waitFor(() -> dialogMessage(failed)));
		// A KO reply still counts as a run, unlike the timeout further down.
		assertTrue(SelfcarePreferences.isDiagnosisAlreadyRun());
		// Dismissing the error dialog is what finishes the activity, as the assertion after idle
		// shows.
		for (Fragment f : failed.getSupportFragmentManager().getFragments())
		{
			if (f instanceof DialogFragment)
			{
				((DialogFragment) f).dismiss();
			}
		}
		idle();
		assertTrue(failed.isFinishing());

		// Reset so that the second run starts from the state of a device that has never run the
		// diagnosis.
		SelfcarePreferences.setDiagnosisAlreadyRun(false);
		FragmentActivity silent = (FragmentActivity) start(intent);
		click(silent.findViewById(R.id.button));
		// the 20 s timeout runs on a java.util.Timer, in real time
		for (int i = 0; i < 1500 && dialogMessage(silent) == null; i++)
		{
			// 1500 rounds of at least 20 ms give 30 s or more, above the 20 s timeout; idle lets
			// main-looper work show the dialog.
			idle();
			Thread.sleep(20);
		}
		assertEquals(silent.getString(R.string.seflcare_diagnosis_timeout), dialogMessage(silent));
		// A timeout leaves the flag unset, so the diagnosis stays on offer.
		assertFalse(SelfcarePreferences.isDiagnosisAlreadyRun());
	}

	@Test
	public void leavingTheDiagnosisWhileItRunsUnregistersItsSmsReceivers()
	{
		// Built through a controller so the test can step the lifecycle down to destroy while the
		// SMS is pending.
		ActivityController<SelfcareDiagnosisActivity> diagnosis = Robolectric.buildActivity(SelfcareDiagnosisActivity.class).setup();
		idle();
		click(diagnosis.get().findViewById(R.id.button));
		diagnosis.pause().stop().destroy();
		idle();
		// Every receiver still registered is checked, so a leftover SMS_SENT or SMS_DELIVERED
		// receiver fails the test.
		for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
		{
			assertFalse(receiver.getIntentFilter().hasAction("SMS_SENT"));
			assertFalse(receiver.getIntentFilter().hasAction("SMS_DELIVERED"));
		}
	}

	/** Delivers the reply as the system's data-SMS broadcast (Robolectric registers manifest receivers by action only). */
	private static void reply(String hex)
	{
		// Two hex digits make one byte; for example "0044" becomes {0x00, 0x44}.
		byte[] pdu = new byte[hex.length() / 2];
		for (int i = 0; i < pdu.length; i++)
		{
			// Parsing gives 0 to 255, and the cast wraps the upper half, so "C4" (196) becomes
			// -60.
			pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		Intent sms = new Intent("android.intent.action.DATA_SMS_RECEIVED");
		// A one-element "pdus" array plus the "3gpp" format are the extras Android's SMS parsing
		// reads from this broadcast.
		sms.putExtra("pdus", new Object[] { pdu });
		sms.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		// Runs the receiver before the caller checks the result.
		idle();
	}
}
