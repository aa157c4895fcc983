package com.ei.menu.item;

/**
 * One entry of an action bar filter submenu.
 */
public class EISubmenuItem
{
	private final CharSequence title;

	public EISubmenuItem(CharSequence title)
	{
		this.title = title;
	}

	/**
	 * @return the title shown in the submenu, also used to recognise the chosen entry
	 */
	public CharSequence getTitle()
	{
		return title;
	}
}
