package com.ei.detail;

/**
 * Note shown below the elements of a detail screen.
 */
public class EIDetailFooterNote extends EIDetailElement
{
	public EIDetailFooterNote(int layoutId)
	{
		super(layoutId);
	}
}
