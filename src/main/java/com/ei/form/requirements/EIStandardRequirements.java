package com.ei.form.requirements;

/**
 * Ready-made requirements.
 */
public final class EIStandardRequirements
{
	private EIStandardRequirements()
	{
	}

	/**
	 * @return a requirement met by any value of at least one character
	 */
	public static EILengthRequirement getNotNullEILengthRequirement()
	{
		return new EILengthRequirement(1, -1);
	}
}
