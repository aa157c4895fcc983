package com.ei.controls.fragments.templates.listener;

import com.ei.menu.item.EISubmenuItem;

/**
 * Callback of the action bar filter of a fragment.
 */
public interface EIFragmentFilterListener
{
	/**
	 * @param item the filter entry the user chose
	 */
	void filterWasSelected(EISubmenuItem item);
}
