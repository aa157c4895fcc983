package com.ei.compatibility;

import android.view.SurfaceView;

import java.lang.reflect.Method;

/**
 * Calls, through reflection, platform methods that older API levels may lack.
 */
public class EIReflect
{
	/**
	 * Calls SurfaceView.setZOrderMediaOverlay(boolean). Nothing happens when the method is not
	 * available.
	 */
	public static void setZOrderMediaOverlay(boolean isMediaOverlay, SurfaceView view)
	{
		try
		{
			Method method = SurfaceView.class.getMethod("setZOrderMediaOverlay", boolean.class);
			method.invoke(view, isMediaOverlay);
		}
		catch (Exception e)
		{
			// Method not available on this platform
		}
	}
}
