package com.ei.smm.configuration;

/**
 * Choices made once for the whole project.
 */
public class ProjectConfiguration
{
	/**
	 * Validate and cancel are shown as buttons inside forms rather than as toolbar actions.
	 */
	private static final boolean USE_BUTTONS_FOR_VALIDATION = true;

	private ProjectConfiguration()
	{
	}

	/**
	 * @return true for in-form validate and cancel buttons, false for toolbar actions
	 */
	public static boolean useButtonsForValidation()
	{
		return USE_BUTTONS_FOR_VALIDATION;
	}
}
