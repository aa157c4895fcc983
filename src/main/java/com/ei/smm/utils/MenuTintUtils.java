package com.ei.smm.utils;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Tints the icons of a menu.
 */
public class MenuTintUtils
{
	private MenuTintUtils()
	{
	}

	/**
	 * Tints the icon of every item of the menu and of its sub-menus.
	 *
	 * @param menu  the menu
	 * @param color the tint colour (a colour value, not a resource id)
	 */
	public static void tintAllIcons(final Menu menu, final int color)
	{
		for (int i = 0; i < menu.size(); i++)
		{
			MenuItem item = menu.getItem(i);
			Drawable icon = item.getIcon();
			if (icon != null)
			{
				// The icon is mutated so the drawable shared with other screens keeps its colour.
				Drawable tinted = DrawableCompat.wrap(icon).mutate();
				DrawableCompat.setTint(tinted, color);
				item.setIcon(tinted);
			}
			if (item.hasSubMenu())
			{
				tintAllIcons(item.getSubMenu(), color);
			}
		}
	}
}
