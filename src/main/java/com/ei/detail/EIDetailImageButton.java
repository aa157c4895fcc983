package com.ei.detail;

/**
 * Image button shown with the buttons of a detail screen.
 */
public class EIDetailImageButton extends EIDetailElement
{
	public EIDetailImageButton(int layoutId)
	{
		super(layoutId);
	}
}
