/*
 * Ignores the error and returns the constructor's message each time, so a null message makes
 * EIFormError.getErrorMessage return null.
 */
package com.ei.form.requirements.message;

import com.ei.form.error.EIFormError;

/**
 * Always the same message.
 */
public class EIRequirementErrorMessageSimple implements EIRequirementErrorMessage
{
	private final String message;

	public EIRequirementErrorMessageSimple(String message)
	{
		this.message = message;
	}

	@Override
	public CharSequence getMessage(EIFormError error)
	{
		return message;
	}
}
