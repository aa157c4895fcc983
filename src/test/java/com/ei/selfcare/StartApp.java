package com.ei.selfcare;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.controls.activities.SelfcareIdentActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this host: Robolectric stands in for Android. It creates SelfcareApplication, starts
 * SelfcareIdentActivity from the launcher intent, follows the screens the app opens, prints what each
 * shows and, where Robolectric draws (-Drobolectric.graphicsMode=NATIVE, x86 only), saves it as a PNG under
 * target/. Run by the README's start command (-Dtest=StartApp); -Dstart.accepted=true accepts the terms
 * and grants READ_PHONE_STATE first, as a returning user would have; -Dstart.login and -Dstart.password
 * then log in on the login form and show the page the server answers.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		if (Boolean.getBoolean("start.accepted"))
		{
			SelfcarePreferences.validateTermsAndConditions();
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		}
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SelfcareIdentActivity.class);
		for (int screen = 1; intent != null && screen <= 5; screen++)
		{
			Activity activity = Robolectric.buildActivity(intent.getComponent() == null ? Activity.class
					: Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("== screen " + screen + ": " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
			if (!activity.isFinishing())
			{
				print(activity.getWindow().getDecorView(), "");
				save(activity, screen);
			}
			intent = shadowOf(activity).getNextStartedActivity();
			if (intent == null && activity instanceof SelfcareIdentActivity && System.getProperty("start.login") != null)
			{
				AppTestSupport.logIn(activity, System.getProperty("start.login"), System.getProperty("start.password", ""));
				intent = AppTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			}
		}
	}

	private static void print(View view, String indent)
	{
		if (view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	private static void save(Activity activity, int screen) throws Exception
	{
		if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode")))
		{
			return;
		}
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen-" + screen + ".png");
		try (FileOutputStream out = new FileOutputStream(png))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + png);
	}
}
