package com.ei.form.requirements;

import com.ei.form.error.EIFormError;

/**
 * A rule a form item value must follow. A requirement that fails may describe the failure in the
 * given error.
 */
public abstract class EIRequirement
{
	/**
	 * @param object the value to check, as given by the item's getObject()
	 * @param error the error filled when the value is not valid
	 * @return true when the value follows the rule
	 */
	public abstract boolean isObjectValid(Object object, EIFormError error);
}
