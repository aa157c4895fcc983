package com.ei.form.requirements.message;

import com.ei.form.error.EIFormError;

/**
 * Gives the text shown for a requirement that was not met.
 */
public interface EIRequirementErrorMessage
{
	CharSequence getMessage(EIFormError error);
}
