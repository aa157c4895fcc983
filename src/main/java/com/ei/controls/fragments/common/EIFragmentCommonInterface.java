package com.ei.controls.fragments.common;

import com.ei.controls.activities.EIActivity;
import com.ei.controls.fragments.templates.listener.EIFragmentFilterListener;
import com.ei.menu.item.EISubmenuItem;

import java.util.ArrayList;

/**
 * Fragment-only controller API: action bar menu and filter sub-menu.
 */
public interface EIFragmentCommonInterface
{
	EIActivity getEIActivity();

	/**
	 * @return the menu resource to inflate in the action bar, or {@link EIActivity#NO_MENU}
	 */
	int getActionBarMenuId();

	boolean willContributeToActionBar();

	/**
	 * Adds (or updates) a filter sub-menu in the action bar.
	 */
	void addFilter(String title, int iconResId, ArrayList<EISubmenuItem> items, boolean reuseExistingItems, EIFragmentFilterListener listener);
}
