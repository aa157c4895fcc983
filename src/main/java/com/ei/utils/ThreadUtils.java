package com.ei.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils
{
	/**
	 * @return true when called from the main (UI) thread
	 */
	public static boolean isMainThread()
	{
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * Posts the runnable to the main thread. It always runs later, even when called from the main
	 * thread.
	 */
	public static void runOnUiThread(Runnable runnable)
	{
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
