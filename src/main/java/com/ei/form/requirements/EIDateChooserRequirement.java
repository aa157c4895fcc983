package com.ei.form.requirements;

import com.ei.containers.Date;
import com.ei.form.error.EIFormError;

import java.util.Calendar;

/**
 * <q>See</q> {@link EIRequirement}.
 * <p>
 *     Check that a date was chosen and that it lies at least the given number of years before
 *     today, as for a minimum age on a birth date.
 * </p>
 */
public class EIDateChooserRequirement extends EIRequirement
{
	private final Integer minimumAge;

	/**
	 * @param minimumAge number of years between the chosen date and today
	 */
	public EIDateChooserRequirement(Integer minimumAge)
	{
		this.minimumAge = minimumAge;
	}

	@Override
	public boolean isObjectValid(Object object, EIFormError error)
	{
		boolean valid = false;

		if (object instanceof Date && ((Date) object).getDate() != null)
		{
			Calendar limit = Calendar.getInstance();
			limit.add(Calendar.YEAR, -minimumAge);
			valid = !((Date) object).getDate().after(limit.getTime());
		}

		if (!valid)
		{
			error.setRequirementNotMet(this);
		}
		return valid;
	}
}
