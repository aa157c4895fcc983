package com.ei.controls.fragments.templates.listener;

import com.ei.adapters.items.EIListItem;

import java.util.ArrayList;

/**
 * Paging callbacks of {@link com.ei.adapters.EIListAdapter}.
 */
public interface EIListListener
{
	/**
	 * @param items the items displayed
	 * @return true if more items can be loaded after these
	 */
	boolean hasMoreItemsToDisplay(ArrayList<EIListItem> items);

	/**
	 * The end of the list is close: load the next page.
	 */
	void hasReachedEndOfList();
}
