package com.ei.selfcare;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ei.dialogs.EIInfoDialog;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.controls.activities.SelfcareIdentActivity;

import spidserver.SpidServer;

import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the jobs that run from the app's start against the stand-in server (stubs/spidserver/SpidServer.java):
 * starts the server on a free port, points the app's root URL override at it, and drives the screens.
 */
public class AppTestSupport
{
	public final SpidServer server;

	/** Starts the server; the user has accepted the terms and granted the phone-state permission. */
	public AppTestSupport() throws Exception
	{
		this(true);
	}

	/** Starts the server; only a returning user has accepted the terms and granted the phone-state permission. */
	public AppTestSupport(boolean returningUser) throws Exception
	{
		server = new SpidServer(0, Paths.get("stubs"));
		SelfcarePreferences.setOverrideRootUrl("http://localhost:" + server.getPort() + "/");
		if (returningUser)
		{
			SelfcarePreferences.validateTermsAndConditions();
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		}
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, true));
	}

	public void stop()
	{
		server.stop();
	}

	/** Starts the launcher activity as Android does. */
	public static SelfcareIdentActivity launch(Intent extras)
	{
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SelfcareIdentActivity.class);
		if (extras != null)
		{
			intent.putExtras(extras);
		}
		SelfcareIdentActivity activity = Robolectric.buildActivity(SelfcareIdentActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	/** Fills the login form of the login screen and presses the connect button. */
	public static void logIn(Activity ident, String login, String password)
	{
		TextView[] fields = loginFields(ident);
		fields[0].setText(login);
		fields[1].setText(password);
		click(findText(ident, ident.getString(R.string.selfcare_action_connexion)));
	}

	/** The login and password fields of the login screen. */
	public static TextView[] loginFields(Activity ident)
	{
		TextView[] fields = new TextView[2];
		int found = 0;
		for (View v : descendants(ident.findViewById(R.id.holder_VG)))
		{
			if (v.getId() == R.id.input_ET && found < 2)
			{
				fields[found++] = (TextView) v;
			}
		}
		return fields;
	}

	/** Starts the activity the given one started last, as Android would. */
	public static Activity next(Activity from)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
		return start(intent);
	}

	/** Waits for the next activity started anywhere in the app, and starts it. */
	public static Activity nextStarted() throws Exception
	{
		Intent intent = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		return start(intent);
	}

	public static Activity start(Intent intent)
	{
		try
		{
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			idle();
			return activity;
		}
		catch (ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition gives a non-null, non-false value (10 s at most). */
	public static <T> T waitFor(Callable<T> condition) throws Exception
	{
		for (int i = 0; i < 500; i++)
		{
			idle();
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value))
			{
				return value;
			}
			Thread.sleep(20);
		}
		fail("condition not met in time");
		return null;
	}

	/** The visible text view showing exactly this text in the activity, or null. */
	public static TextView findText(Activity activity, CharSequence text)
	{
		for (View v : descendants(activity.getWindow().getDecorView()))
		{
			if (v instanceof TextView && v.isShown() && text.toString().equals(((TextView) v).getText().toString()))
			{
				return (TextView) v;
			}
		}
		return null;
	}

	/** Clicks the view or the first clickable parent, as a tap would. */
	public static void click(View view)
	{
		View target = view;
		while (!target.isClickable() && target.getParent() instanceof View)
		{
			target = (View) target.getParent();
		}
		target.performClick();
		idle();
	}

	/** The message of the info or error dialog the activity shows, or null. */
	public static String dialogMessage(FragmentActivity activity)
	{
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
		{
			if (f instanceof EIInfoDialog && ((EIInfoDialog) f).getDialog() != null && ((EIInfoDialog) f).getDialog().isShowing())
			{
				return ((TextView) f.getView().findViewById(R.id.message)).getText().toString();
			}
		}
		return null;
	}

	public static java.util.List<View> descendants(View root)
	{
		java.util.List<View> all = new java.util.ArrayList<>();
		all.add(root);
		for (int i = 0; i < all.size(); i++)
		{
			if (all.get(i) instanceof ViewGroup)
			{
				ViewGroup group = (ViewGroup) all.get(i);
				for (int c = 0; c < group.getChildCount(); c++)
				{
					all.add(group.getChildAt(c));
				}
			}
		}
		return all;
	}
}
