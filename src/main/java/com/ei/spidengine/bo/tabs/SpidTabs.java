package com.ei.spidengine.bo.tabs;

import com.ei.spidengine.bo.common.SpidNavigableContent;

import java.util.ArrayList;

/**
 * Content made of tabs, shown in a pager.
 */
public class SpidTabs extends SpidNavigableContent
{
	private ArrayList<SpidTabView> tabViews;

	public ArrayList<SpidTabView> getTabViews()
	{
		return tabViews;
	}
}
