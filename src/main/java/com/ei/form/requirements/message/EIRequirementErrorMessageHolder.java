package com.ei.form.requirements.message;

import com.ei.form.error.EIFormError;
import com.ei.form.requirements.EIRequirement;

/**
 * Wraps a requirement with the message to show when it is not met. The check itself is the
 * wrapped requirement's.
 */
public class EIRequirementErrorMessageHolder extends EIRequirement
{
	private final EIRequirement requirement;
	private final EIRequirementErrorMessage eiRequirementErrorMessage;

	public EIRequirementErrorMessageHolder(EIRequirement requirement, EIRequirementErrorMessage eiRequirementErrorMessage)
	{
		this.requirement = requirement;
		this.eiRequirementErrorMessage = eiRequirementErrorMessage;
	}

	public EIRequirementErrorMessage getEiRequirementErrorMessage()
	{
		return eiRequirementErrorMessage;
	}

	@Override
	public boolean isObjectValid(Object object, EIFormError error)
	{
		return requirement.isObjectValid(object, error);
	}
}
