package com.ei.form.error;

import com.ei.form.item.EIGenericFormItem;
import com.ei.form.requirements.EIRequirement;
import com.ei.form.requirements.message.EIRequirementErrorMessage;

import java.util.ArrayList;

/**
 * One validation failure of a form item: the requirement not met, its error codes and the
 * message attached to the requirement, if any.
 */
public class EIFormError
{
	private final EIGenericFormItem item;
	private EIRequirement requirementNotMet;
	private final ArrayList<Integer> errorCodes = new ArrayList<Integer>();
	private EIRequirementErrorMessage requirementErrorMessage;

	public EIFormError(EIGenericFormItem item)
	{
		this.item = item;
	}

	public EIGenericFormItem getItem()
	{
		return item;
	}

	public EIRequirement getRequirementNotMet()
	{
		return requirementNotMet;
	}

	public void setRequirementNotMet(EIRequirement requirementNotMet)
	{
		this.requirementNotMet = requirementNotMet;
	}

	/**
	 * Codes added by the requirement that failed, such as the EIIbanRequirement ERROR_* values.
	 */
	public ArrayList<Integer> getErrorCodes()
	{
		return errorCodes;
	}

	public void setRequirementErrorMessage(EIRequirementErrorMessage requirementErrorMessage)
	{
		this.requirementErrorMessage = requirementErrorMessage;
	}

	/**
	 * @return the text of the attached message, or null when the requirement carries none
	 */
	public CharSequence getErrorMessage()
	{
		return requirementErrorMessage != null ? requirementErrorMessage.getMessage(this) : null;
	}
}
