package com.ei.controls.permissions;

import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * A custom permission implementation
 */
public class EIPermission implements Serializable
{

	/**
	 * A permission is mandatory or not
	 */
	public static final int MANDATORY = 1;
	/**
	 * The values overlap with IMPLICIT and EXPLICIT (both use 1 and 2), so only the int's role
	 * tells the two kinds apart.
	 */
	public static final int OPTIONNAL = 2;

	/**
	 * SOURCE retention means this is checked by lint only. At runtime the constructors accept any
	 * int.
	 */
	@IntDef({
			MANDATORY,
			OPTIONNAL
	})
	@Retention(RetentionPolicy.SOURCE)
	public @interface EIPermissionRequiredType { }


	/**
	 * This permission is explicit or not regarding the requester
	 */
	public static final int IMPLICIT = 1;
	public static final int EXPLICIT = 2;

	@IntDef({
			IMPLICIT,
			EXPLICIT
	})
	@Retention(RetentionPolicy.SOURCE)
	public @interface EIPermissionLaunchType { }

	/**
	 * Key used to store the info of already asked permission
	 *
	 * Optionnal permission can not be asked twice.
	 */
	public final static String ALREADY_ASKED_PERMISSION = "com.ei.controls.permissions.EIPermission.ALREADY_ASKED_PERMISSION";

	/**
	 * Key used to store the needed permission to have the activity displayed
	 */
	public final static String NEEDED_PERMISSION = "com.ei.controls.permissions.EIPermission.NEEDED_PERMISSION";

	/**
	 * Key used to store the default values for an original intent
	 */
	public final static String ORIGINAL_INTENT = "com.ei.controls.permissions.EIPermission.ORIGINAL_INTENT";
	/**
	 * Stored alongside ORIGINAL_INTENT, under its own key.
	 */
	public final static String ORIGINAL_OPTIONS = "com.ei.controls.permissions.EIPermission.ORIGINAL_OPTIONS";

	/**
	 * Is a permission is explicit or not
	 */
	private final int permissionLaunchType;
	
	/**
	 * Is a permission is mandatory or not
	 */
	private final int permissionRequiredType;

	/**
	 * Handle meta data
	 */
	private final Serializable metaData;

	/**
	 * The name permission so it's identification is unique
	 */
	private final String permissionName;

	/**
	 * The group of the permission
	 */
	private final String permissionGroup;

	/**
	 * The permissions array
	 */
	private final ArrayList<String> permissions;

	/**
	 * Create a fully custom permission
	 *
	 * @param permissionName Name of the permission
	 * @param permissionRequiredType Is the permission mandatory or not
	 * @param permissionLaunchType Is the permission explicit or not
	 * @param permissionGroup Name of the permission group
	 * @param permissions Android permissions for current group
	 * @param metaData Extra meta data
	 */
	public EIPermission(@NonNull String permissionName,
			@EIPermissionRequiredType
					  int permissionRequiredType,
			@EIPermissionLaunchType
					  int permissionLaunchType,
			@NotNull 
					  String permissionGroup,
			@NotNull
					  ArrayList<String> permissions,
			@Nullable
					  Serializable metaData)
	{
		this.permissionName = permissionName;
		this.permissionRequiredType = permissionRequiredType;
		this.permissionLaunchType = permissionLaunchType;
		this.metaData = metaData;
		this.permissionGroup = permissionGroup;
		// The list is kept as given, without copying. Changes the caller makes afterwards show up
		// in getPermissions.
		this.permissions = permissions;
	}

	/**
	 * Create a fully custom permission
	 *
	 * @param permissionName Name of the permission
	 * @param permissionRequiredType Is the permission mandatory or not
	 * @param permissionLaunchType Is the permission explicit or not
	 * @param permissionGroup Name of the permission group
	 * @param permissions Android permissions for current group
	 * @param metaData Extra meta data
	 */
	public EIPermission(@NonNull String permissionName,
			@EIPermissionRequiredType
					  int permissionRequiredType,
			@EIPermissionLaunchType
					  int permissionLaunchType,
			@NotNull
					  String permissionGroup,
			@NotNull
					  String permissions[],
			@Nullable
					  Serializable metaData)
	{
		this.permissionName = permissionName;
		this.permissionRequiredType = permissionRequiredType;
		this.permissionLaunchType = permissionLaunchType;
		this.metaData = metaData;
		this.permissionGroup = permissionGroup;
		// The array is copied into a resizable ArrayList. Later writes to the array do not affect
		// this permission.
		this.permissions = new ArrayList<>(Arrays.asList(permissions));
	}
	
	/**
	 * Get the identification of a permission
	 * 
	 * @return the name 
	 */
	public String getPermissionName()
	{
		return permissionName;
	}

	public int getPermissionLaunchType()
	{
		return permissionLaunchType;
	}

	public ArrayList<String> getPermissions()
	{
		// This returns the internal list, so modifying it changes the permission itself.
		return permissions;
	}

	@Override
	public String toString() {
		// Only the name is shown. Type, group and permissions are left out.
		return "EIPermission: " + getPermissionName();
	}

	/**
	 * Get the group label
	 *
	 * @param packageManager The manager to get extra information
	 *
	 * @return The label
	 */
	public CharSequence getPermissionGroupLabel(PackageManager packageManager)
	{
		// The result is null when the package manager does not know the group, so callers must
		// handle null.
		CharSequence label = null;
		try
		{
			PermissionGroupInfo grp = packageManager.getPermissionGroupInfo(permissionGroup, 0);
			label = grp.loadLabel(packageManager);
		}
		catch (PackageManager.NameNotFoundException ignored)
		{
		}

		return label;
	}

	
	/**
	 * Get the group description
	 *
	 * @param packageManager The manager to get extra information
	 *
	 * @return The description
	 */
	public CharSequence getPermissionGroupDescription(PackageManager packageManager)
	{
		// The result is null for an unknown group, and may also be null when the group has no
		// description.
		CharSequence desc = null;
		try
		{
			PermissionGroupInfo grp = packageManager.getPermissionGroupInfo(permissionGroup, 0);
			desc = grp.loadDescription(packageManager);
		}
		catch (PackageManager.NameNotFoundException ignored)
		{
		}

		return desc;
	}

	/**
	 * Get the group icon
	 *
	 * @param packageManager The manager to get extra information
	 *
	 * @return The icon
	 */
	public Drawable getPermissionIcon(PackageManager packageManager)
	{
		// The result is null when the group is unknown to the package manager.
		Drawable icon = null;
		try
		{
			PermissionGroupInfo grp = packageManager.getPermissionGroupInfo(permissionGroup, 0);
			icon = grp.loadIcon(packageManager);
		}
		catch (PackageManager.NameNotFoundException ignored)
		{
		}

		return icon;
	}

	/**
	 * Retrieve extra meta info
	 *
	 * @return the meta
	 */
	public Object getMetaData()
	{
		// The value is stored as Serializable but exposed only as Object.
		return metaData;
	}

	@EIPermissionRequiredType
	public int getPermissionRequiredType()
	{
		return permissionRequiredType;
	}

	public String getPermissionGroup()
	{
		return permissionGroup;
	}
}
