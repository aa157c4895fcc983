package com.ei.webservice;

/**
 * Flags of a main web-service call, to combine with '|'.
 */
public final class WebServiceCallPolicy
{
	/** The default loading dialog is shown while the service runs. */
	public static final int HANDLE_LOADING = 1;
	/** Errors of the service are shown in the default error dialog. */
	public static final int HANDLE_ERRORS = 2;
	/** The UI is blocked while the service runs. */
	public static final int BLOCK_UI = 4;
	/** After an error dialog, the activity goes back to its last back stack entry. */
	public static final int DO_BACK_ON_ERROR = 8;
	/** An error does not replace the fragment by its reload view. */
	public static final int IGNORE_RELOAD_VIEW = 32;

	public static boolean handleLoading(int flags)
	{
		return (flags & HANDLE_LOADING) != 0;
	}

	public static boolean handleErrors(int flags)
	{
		return (flags & HANDLE_ERRORS) != 0;
	}

	public static boolean blockUI(int flags)
	{
		return (flags & BLOCK_UI) != 0;
	}

	public static boolean doBackOnError(int flags)
	{
		return (flags & DO_BACK_ON_ERROR) != 0;
	}

	public static boolean ignoreReloadView(int flags)
	{
		return (flags & IGNORE_RELOAD_VIEW) != 0;
	}
}
