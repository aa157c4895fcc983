package com.ei.form.requirements;

import com.ei.form.error.EIFormError;

/**
 * <q>See</q> {@link EIRequirement}.
 * <p>
 *     Check the length of the text of the value. A bound of -1 is not checked.
 * </p>
 */
public class EILengthRequirement extends EIRequirement
{
	private final int minLength;
	private final int maxLength;

	/**
	 * @param minLength minimum length, -1 for none
	 * @param maxLength maximum length, -1 for none
	 */
	public EILengthRequirement(int minLength, int maxLength)
	{
		this.minLength = minLength;
		this.maxLength = maxLength;
	}

	/**
	 * A null value counts as an empty text.
	 */
	@Override
	public boolean isObjectValid(Object object, EIFormError error)
	{
		int length = object == null ? 0 : object.toString().length();

		if ((minLength != -1 && length < minLength) || (maxLength != -1 && length > maxLength))
		{
			error.setRequirementNotMet(this);
			return false;
		}
		return true;
	}
}
