package com.ei.controls.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ei.R;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.fragments.templates.EIPermissionFragment;
import com.ei.smm.controls.activities.SMMMenuActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.ei.selfcare.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The framework's runtime permissions as a caller turns them on: screens declaring getPermissions(), the permission
 * screen (an EIPermissionFragment) for mandatory ones, the system dialog for the others, and the results a fragment
 * receives on the activity's permission bus.
 */
@RunWith(RobolectricTestRunner.class)
public class RuntimePermissionsTest
{
	static final EIPermission CAMERA = new EIPermission("camera", EIPermission.MANDATORY, EIPermission.IMPLICIT, "camera",
			new String[] {Manifest.permission.CAMERA}, null);
	static final EIPermission LOCATION = new EIPermission("location", EIPermission.OPTIONNAL, EIPermission.IMPLICIT, "location",
			new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, null);
	static final EIPermission CONTACTS = new EIPermission("contacts", EIPermission.OPTIONNAL, EIPermission.IMPLICIT, "contacts",
			new String[] {Manifest.permission.READ_CONTACTS}, null);

	@Test
	public void screenNeedingPermissionsOpensAfterThePermissionScreenGotThem() throws Exception
	{
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		Intent target = new Intent(host, CameraScreen.class);

		// refused: the permission screen asks both, then closes without opening the screen
		host.startActivity(target);
		PermissionScreen screen = openPermissionScreen(host);
		assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)), new HashSet<>(answer(screen)));
		assertTrue(screen.isFinishing());
		assertNull(nextScreen(screen));

		// asked again for the mandatory one only (the optional one was asked once); granted: the screen opens
		host.startActivity(target);
		screen = openPermissionScreen(host);
		assertEquals(Arrays.asList(Manifest.permission.CAMERA), answer(screen, Manifest.permission.CAMERA));
		assertEquals(CameraScreen.class.getName(), nextScreen(screen).getComponent().getClassName());
		assertTrue(screen.isFinishing());

		// granted: no permission screen any more
		host.startActivity(target);
		assertEquals(CameraScreen.class.getName(), nextScreen(host).getComponent().getClassName());
	}

	@Test
	public void fragmentReceivesEachOutcomeOfAPermissionCheck() throws Exception
	{
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		Caller caller = host.addOrReplaceSingleFragment(Caller.class, false);
		idle();

		// optional only: system dialog, refused
		caller.ask(1, CONTACTS);
		ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
		host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		// mandatory: permission screen, left by the user
		caller.ask(2, CAMERA);
		PermissionScreen screen = openPermissionScreen(host);
		((EIPermissionFragment) screen.getCurrentDisplayedFragment()).permissionsCanceled();
		returnResult(host, screen);
		// mandatory: permission screen, refused
		caller.ask(3, CAMERA, CONTACTS);
		screen = openPermissionScreen(host);
		answer(screen);
		returnResult(host, screen);
		// mandatory: permission screen, granted
		caller.ask(4, CAMERA);
		screen = openPermissionScreen(host);
		answer(screen, Manifest.permission.CAMERA);
		returnResult(host, screen);
		// nothing missing any more: granted at once
		caller.ask(5, CAMERA);

		assertEquals(Arrays.asList("partly 1 [EIPermission: contacts]", "cancelled 2 [EIPermission: camera]", "failed 3 [EIPermission: camera, EIPermission: contacts]",
				"success 4", "success 5"), caller.results);
	}

	/** The next screen started, the system permission dialogs left aside, or null. */
	private static Intent nextScreen(Activity from)
	{
		Intent intent;
		do
		{
			intent = shadowOf(from).getNextStartedActivity();
		}
		while (intent != null && intent.getComponent() == null);
		return intent;
	}

	private static PermissionScreen openPermissionScreen(Activity from)
	{
		Intent intent = nextScreen(from);
		assertEquals(PermissionScreen.class.getName(), intent.getComponent().getClassName());
		PermissionScreen screen = Robolectric.buildActivity(PermissionScreen.class, intent).setup().get();
		idle();
		return screen;
	}

	private static void returnResult(Activity host, Activity screen)
	{
		assertTrue(screen.isFinishing());
		shadowOf(host).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		idle();
	}

	/**
	 * Answers the system dialog the screen opened, granting the given permissions only.
	 *
	 * @return the permissions the dialog asked
	 */
	private static List<String> answer(Activity screen, String... granted)
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
		ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
		int[] results = new int[request.requestedPermissions.length];
		for (int i = 0; i < results.length; i++)
		{
			results[i] = Arrays.asList(granted).contains(request.requestedPermissions[i]) ? PackageManager.PERMISSION_GRANTED
					: PackageManager.PERMISSION_DENIED;
		}
		screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		idle();
		return Arrays.asList(request.requestedPermissions);
	}

	/**
	 * A screen of the app with the framework's permission screens on: mandatory permissions go through
	 * {@link PermissionScreen}, the others through the system dialog.
	 */
	public static class Host extends SMMMenuActivity
	{
		@Override
		public Pair<Intent, Bundle> newPermissionIntent(Context context, Intent intent, Bundle options, ArrayList<EIPermission> permissionList)
		{
			return new Pair<>(new Intent(context, PermissionScreen.class).putExtras(EIPermissionFragment.newBundle(intent, options, permissionList)), null);
		}

		@Override
		protected Intent newPermissionIntent(Context context, ArrayList<EIPermission> permissionList)
		{
			return EIPermissionUtils.hasMandatoryPermission(permissionList)
					? new Intent(context, PermissionScreen.class).putExtras(EIPermissionFragment.newBundle(null, null, permissionList)) : null;
		}
	}

	/** Needs the camera, and the location if the user agrees. */
	public static class CameraScreen extends Host
	{
		public static ArrayList<EIPermission> getPermissions()
		{
			return new ArrayList<>(Arrays.asList(CAMERA, LOCATION));
		}
	}

	public static class PermissionScreen extends Host
	{
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			addOrReplaceSingleFragment(Asker.class, getIntent().getExtras(), false);
		}
	}

	public static class Asker extends EIPermissionFragment
	{
		@Override
		protected void fillView(View view, Collection<EIPermission> permissions)
		{
		}

		@Override
		protected int getLayoutId()
		{
			return R.layout.lisa_grid_layout;
		}
	}

	/** Checks permissions as a caller does, and notes each result it receives. */
	public static class Caller extends EIFragment
	{
		final List<String> results = new ArrayList<>();

		void ask(int requestCode, EIPermission... permissions)
		{
			getEIActivity().getPermissionEventBus().register(this);
			getEIActivity().actionCheckPermission(requestCode, new ArrayList<>(Arrays.asList(permissions)), getEIActivity().getPermissionEventBus());
			idle();
		}

		@Override
		protected int getErrorReloadLayoutId()
		{
			return NO_ERROR_LAYOUT;
		}

		@Override
		public View onCreateMainView(LayoutInflater inflater, ViewGroup container)
		{
			return new View(getActivity());
		}

		@Override
		protected void onPermissionSuccess(int requestCode)
		{
			results.add("success " + requestCode);
		}

		@Override
		protected void onPermissionPartialSuccess(int requestCode, ArrayList<EIPermission> deniedPermissions)
		{
			results.add("partly " + requestCode + " " + deniedPermissions);
		}

		@Override
		protected void onPermissionFailed(int requestCode, ArrayList<EIPermission> deniedPermissions)
		{
			results.add("failed " + requestCode + " " + deniedPermissions);
		}

		@Override
		protected void onPermissionCanceled(int requestCode, ArrayList<EIPermission> deniedPermissions)
		{
			results.add("cancelled " + requestCode + " " + deniedPermissions);
		}
	}
}
