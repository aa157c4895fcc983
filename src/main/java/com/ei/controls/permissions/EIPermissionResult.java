package com.ei.controls.permissions;

import java.util.ArrayList;

/**
 * Result of a permission check, posted as a sticky event on the permission EventBus and received
 * by onEventMainThread(EIPermissionResult).
 */
public class EIPermissionResult
{
	/** Every permission is granted. */
	public static final int GRANTED = 0;
	/** Only optional permissions are still denied. */
	public static final int PARTLY = 1;
	/** At least one mandatory permission is still denied. */
	public static final int REFUSED = 2;
	/** The user left the permission screen. */
	public static final int CANCELLED = 3;

	public final int requestCode;
	public final int result;
	public final ArrayList<EIPermission> deniedPermissions;

	public EIPermissionResult(int requestCode, int result, ArrayList<EIPermission> deniedPermissions)
	{
		this.requestCode = requestCode;
		this.result = result;
		this.deniedPermissions = deniedPermissions;
	}
}
