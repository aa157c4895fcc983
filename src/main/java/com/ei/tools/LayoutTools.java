package com.ei.tools;

import android.app.Activity;
import android.content.res.Resources;

public class LayoutTools
{
	/**
	 * @return the height of the status bar from the platform dimension, or 0 when it is unknown
	 */
	public static int getStatusBarHeightInPx(Activity activity)
	{
		Resources resources = activity.getResources();
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
	}
}
