package com.ei.spidengine.bo.page.item;

import com.ei.spidengine.bo.common.SpidLink;

import java.io.Serializable;

/**
 * Action shown inside an item, in the view whose id name is the position.
 */
public class SpidItemAction implements Serializable
{
	/** Id name of the action's text view in the item layout */
	private String position;
	private String title;
	private SpidLink link;

	public String getPosition()
	{
		return position;
	}

	public String getTitle()
	{
		return title;
	}

	public SpidLink getLink()
	{
		return link;
	}
}
