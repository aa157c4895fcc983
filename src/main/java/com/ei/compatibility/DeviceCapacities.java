package com.ei.compatibility;

import android.os.Build;

/**
 * Checks on what the running device offers.
 */
public class DeviceCapacities
{
	/**
	 * @return true when the device runs the given API level or a later one
	 */
	public static boolean isPostOrEqualsApi(int apiLevel)
	{
		return Build.VERSION.SDK_INT >= apiLevel;
	}
}
