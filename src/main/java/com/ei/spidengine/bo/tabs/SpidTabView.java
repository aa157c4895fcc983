package com.ei.spidengine.bo.tabs;

import com.ei.spidengine.bo.SpidSource;
import com.ei.spidengine.bo.page.item.SpidItem;

import java.io.Serializable;

/**
 * One tab: its title item and the source of its content.
 */
public class SpidTabView implements Serializable
{
	/** The last selected tab is shown first */
	private boolean selected;
	private SpidSource source;
	/** Item whose "title" output is the tab label */
	private SpidItem tabItem;

	public boolean isSelected()
	{
		return selected;
	}

	public SpidSource getSource()
	{
		return source;
	}

	public SpidItem getTabItem()
	{
		return tabItem;
	}
}
