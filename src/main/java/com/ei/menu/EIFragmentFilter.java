package com.ei.menu;

import com.ei.menu.item.EISubmenuItem;

import java.util.ArrayList;

/**
 * Action bar filter of a fragment: a title, an icon (-1 for none) and the submenu entries.
 */
public class EIFragmentFilter
{
	private final String title;
	private final int iconResId;
	private ArrayList<EISubmenuItem> submenuItems;

	/**
	 * @param submenuItems the entries, copied
	 * @param title        the title of the filter menu, or null for an icon only
	 * @param iconResId    the icon of the filter menu, -1 for none
	 */
	public EIFragmentFilter(ArrayList<EISubmenuItem> submenuItems, String title, int iconResId)
	{
		this.submenuItems = new ArrayList<>(submenuItems);
		this.title = title;
		this.iconResId = iconResId;
	}

	public String getTitle()
	{
		return title;
	}

	public int getIconResId()
	{
		return iconResId;
	}

	public ArrayList<EISubmenuItem> getSubmenuItems()
	{
		return submenuItems;
	}

	/**
	 * Replaces the entries; the list is copied, so adding entries later leaves the caller's list alone.
	 */
	public void setSubmenuItems(ArrayList<EISubmenuItem> submenuItems)
	{
		this.submenuItems = new ArrayList<>(submenuItems);
	}

	/**
	 * Appends entries after the current ones.
	 */
	public void addSubmenuItems(ArrayList<EISubmenuItem> submenuItems)
	{
		this.submenuItems.addAll(submenuItems);
	}
}
