package com.ei.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class ManifestUtils
{
	/**
	 * @return the versionName of the application's manifest, or null when it cannot be read
	 */
	public static String getVersionName(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}
}
