package com.ei.form.requirements.message;

import com.ei.form.error.EIFormError;

/**
 * One message when the item is empty, another when its value is wrong.
 */
public class EIRequirementErrorMessageEmptyOrBad implements EIRequirementErrorMessage
{
	private final String emptyMessage;
	private final String badMessage;

	public EIRequirementErrorMessageEmptyOrBad(String emptyMessage, String badMessage)
	{
		this.emptyMessage = emptyMessage;
		this.badMessage = badMessage;
	}

	@Override
	public CharSequence getMessage(EIFormError error)
	{
		return error.getItem().isEmpty() ? emptyMessage : badMessage;
	}
}
