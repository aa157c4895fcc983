package com.ei.controls.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.ei.EIApplication;
import com.ei.controls.activities.EIActivity;
import com.ei.preferences.EIPreferences;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * Helper to manage permissions
 */
public class EIPermissionUtils
{

	/**
	 * Retrieve an ArrayList of non accepted permissions needed for a specific intent
	 *
	 * @param context the context object
	 * @param intent the intent to be launched
	 *
	 * @return An array of missing permissions to be launched
	 */
	@Nullable
	public static ArrayList<EIPermission> checkPermissionsFromIntent(@NonNull Context context, @NonNull Intent intent)
	{
		// The result is null when the intent resolves to nothing, the target is not an EIActivity,
		// or it has no public getPermissions. An empty list means nothing is missing.
		ArrayList<EIPermission> permissions = null;

		try
		{
			// resolveActivity gives null when no activity handles the intent. The resulting
			// NullPointerException is caught, and null is returned.
			Class<?> klass = Class.forName(intent.resolveActivity(context.getPackageManager()).getClassName());

			// Check only activities
			if (!EIActivity.class.isAssignableFrom(klass))
			{
				return null;
			}

			// Retrieve the permissions to be tested
			Method method = klass.getMethod("getPermissions");


			// Invoking on null requires getPermissions to be static. An instance method throws
			// NullPointerException, which is caught. The cast is unchecked.
			permissions = checkPermissions(context, (ArrayList<EIPermission>) method.invoke(null));
		}
		catch (NullPointerException | ClassNotFoundException | InvocationTargetException | IllegalAccessException | NoSuchMethodException ignored)
		{
		}

		return permissions;
	}

	/**
	 * Since the permissions can be explicitly declined by the user on some activities not mandatory, we set a filter to display once each optional permission
	 * By default, this filter is always activated
	 *
	 * @param context the current context
	 * @param permissions the array of permissions to be tested
	 *
	 * @return An array of non accepted permissions
	 */
	@Nullable
	public static ArrayList<EIPermission> checkPermissions(@NonNull Context context, @Nullable Collection<EIPermission> permissions)
	{
		return checkPermissions(context, permissions, true);
	}	
	
	/**
	 * Display only non already asked permissions
	 *
	 *
	 * @param context the current context
	 * @param permissions the array of permissions to be tested
	 * @param filterAsked do we filter non asked permissions
	 *
	 * @return An array of filtered non accepted permissions
	 */
	@Nullable
	public static ArrayList<EIPermission> checkPermissions(@NonNull Context context, @Nullable Collection<EIPermission> permissions, boolean filterAsked)
	{
		// Check for permissions
		if (permissions != null && !permissions.isEmpty())
		{
			ArrayList<EIPermission> missingPerms = new ArrayList<>(permissions.size());

			// Retrieve already asked permission from preferences
			EIPreferences preferences = null;
			try
			{
				// If there is no current activity or any other failure, the asked-set starts empty
				// and is never saved.
				preferences = EIApplication.getApplication().getCurrentActivity().getPreferences();
			}
			catch (Exception ignored)
			{
			}

			HashSet<String> askedPermission;
			if (preferences != null)
			{
				// The raw HashSet token leaves element types to the stored data. Entries are
				// compared with permission names.
				askedPermission = preferences.retrieveObject(EIPermission.ALREADY_ASKED_PERMISSION, TypeToken.get(HashSet.class), new HashSet<String>());
			}
			else
			{
				askedPermission = new HashSet<>();
			}

			// Check deeper information for this missing permissions
			for (EIPermission perm : permissions)
			{
				// For a permission set, we need to validate all its sub components
				int permissionVerif = PackageManager.PERMISSION_GRANTED;
				// Checking stops at the first denied sub-permission. A permission with an empty
				// list counts as granted.
				for (String permissionName : perm.getPermissions())
				{
					permissionVerif = ContextCompat.checkSelfPermission(context, permissionName);
					if (permissionVerif == PackageManager.PERMISSION_DENIED)
					{
						break;
					}
				}

				// The permission was not granted
				// When filterAsked is activated, an optional permission already asked is skipped
				if (permissionVerif == PackageManager.PERMISSION_DENIED)
				{
					// A denied permission is reported unless filtering is on, it is optional, and
					// it was already asked. Mandatory permissions are reported for as long as they
					// are denied.
					if (!filterAsked
						|| perm.getPermissionRequiredType() != EIPermission.OPTIONNAL
						|| !askedPermission.contains(perm.getPermissionName()))
					{
						missingPerms.add(perm);
					}
				}
				// The permission is granted, so remove it from already asked one
				else if (permissionVerif == PackageManager.PERMISSION_GRANTED)
				{
					// Once granted, the asked mark is cleared, so if the permission is revoked
					// later it is asked again.
					askedPermission.remove(perm.getPermissionName());
				}
			}

			// Save change
			if (preferences != null)
			{
				// The set is written back even when nothing changed.
				preferences.storeObject(EIPermission.ALREADY_ASKED_PERMISSION, askedPermission);
			}

			return missingPerms;
		}

		// Null or empty input gives null, not an empty list.
		return null;
	}


	/**
	 * Says if an array of permissions contains at least one explicit interaction permission
	 *
	 * @param permissions the permissions to be checked
	 *
	 * @return true if the activity has at least one explicit permission
	 */
	public static boolean hasExplicitPermission(@Nullable Collection<EIPermission> permissions)
	{
		if (permissions != null && !permissions.isEmpty())
		{
			for (EIPermission permission : permissions)
			{
				if (permission.getPermissionLaunchType() == EIPermission.EXPLICIT)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Says if an array of permissions contains at least one mandatory permission
	 *
	 * @param permissions the permissions to be checked
	 *
	 * @return true if the activity has at least one mandatory permission
	 */
	public static boolean hasMandatoryPermission(@Nullable Collection<EIPermission> permissions)
	{
		if (permissions != null && !permissions.isEmpty())
		{
			for (EIPermission permission : permissions)
			{
				if (permission.getPermissionRequiredType() == EIPermission.MANDATORY)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Says if an array of permissions contains at least one optional permission
	 *
	 * @param permissions the permissions to be checked
	 *
	 * @return true if the activity has at least one optional permission
	 */
	public static boolean hasOptionalPermission(@Nullable Collection<EIPermission> permissions)
	{
		if (permissions != null && !permissions.isEmpty())
		{
			for (EIPermission permission : permissions)
			{
				if (permission.getPermissionRequiredType() == EIPermission.OPTIONNAL)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Mark every permission as already displayed
	 *
	 * @param preferences the preferences where the asked permissions are stored
	 * @param permissions the permission array to be modified
	 */
	public static void setPermissionViewed(@NonNull EIPreferences preferences, @Nullable Collection<EIPermission> permissions)
	{
		// Check for permissions
		if (permissions != null && !permissions.isEmpty())
		{
			// Retrieve already asked permission from preferences
			HashSet<String> askedPermission = preferences.retrieveObject(EIPermission.ALREADY_ASKED_PERMISSION, TypeToken.get(HashSet.class), new HashSet<String>());

			for (EIPermission perm : permissions)
			{
				// The set absorbs duplicates. Permissions are marked whether or not they are
				// granted.
				askedPermission.add(perm.getPermissionName());
			}

			// Save change
			preferences.storeObject(EIPermission.ALREADY_ASKED_PERMISSION, askedPermission);
		}
	}

	/**
	 * Check if the permission is in the manifest
	 *
	 * @param context the current context
	 * @param permissionName the permission name
	 *
	 * @return true if declared, false otherwise
	 */
	public static boolean hasPermissionInManifest(Context context, String permissionName)
	{
		String packageName = context.getPackageName();
		String[] declaredPermisisons = null;

		try
		{
			// GET_PERMISSIONS is needed for requestedPermissions to be filled.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
			declaredPermisisons = packageInfo.requestedPermissions;
		}
		catch (PackageManager.NameNotFoundException ignored)
		{
		}

		// requestedPermissions is null when the manifest requests no permissions.
		if (declaredPermisisons != null && declaredPermisisons.length > 0)
		{
			for (String p : declaredPermisisons)
			{
				// This is an exact, case-sensitive match against the full permission name.
				if (p.equals(permissionName))
				{
					return true;
				}
			}
		}
		return false;
	}
}
