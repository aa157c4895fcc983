package com.ei.preferences;

/**
 * Thrown when the preferences are needed but no EIPreferences instance exists.
 */
public class NullPreferencesException extends Exception
{
	public NullPreferencesException()
	{
		super("No preferences instance");
	}
}
