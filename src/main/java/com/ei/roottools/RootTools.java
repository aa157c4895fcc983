package com.ei.roottools;

import java.io.File;

/**
 * Root detection.
 */
public final class RootTools
{
	private static final String SU = "su";

	private static final String[] SU_PATHS = {"/sbin/", "/system/bin/", "/system/xbin/", "/system/sd/xbin/",
			"/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/", "/su/bin/"};

	/**
	 * @return true when an su binary is found in a folder of the PATH or in one of the usual places
	 */
	public static boolean isRootAvailable()
	{
		String path = System.getenv("PATH");
		if (path != null)
		{
			for (String folder : path.split(":"))
			{
				if (!folder.isEmpty() && new File(folder, SU).exists())
				{
					return true;
				}
			}
		}
		for (String folder : SU_PATHS)
		{
			if (new File(folder, SU).exists())
			{
				return true;
			}
		}
		return false;
	}
}
