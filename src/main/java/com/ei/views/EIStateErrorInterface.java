package com.ei.views;

/**
 * Views that can be put in an "error" state (drawable state R.attr.state_error).
 */
public interface EIStateErrorInterface
{
	void setInError(boolean inError);

	boolean isInError();
}
