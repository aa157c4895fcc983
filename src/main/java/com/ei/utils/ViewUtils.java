package com.ei.utils;

import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtils
{
	private static final AtomicInteger nextGeneratedId = new AtomicInteger(1);

	/**
	 * @return an id for View.setId that no aapt-generated id uses
	 */
	public static int generateViewId()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			return View.generateViewId();
		}
		for (;;)
		{
			final int result = nextGeneratedId.get();
			// aapt ids have a non-zero high byte, so values stay below 0x00FFFFFF.
			int newValue = result + 1;
			if (newValue > 0x00FFFFFF)
			{
				newValue = 1;
			}
			if (nextGeneratedId.compareAndSet(result, newValue))
			{
				return result;
			}
		}
	}
}
