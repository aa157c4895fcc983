package com.ei.controls.fragments.templates.listener;

import com.ei.adapters.items.RecyclerItem;

import java.util.ArrayList;

/**
 * Paging callbacks of {@link com.ei.adapters.EIRecyclerViewAdapter}.
 */
public interface EIRecyclerListener
{
	/**
	 * @param items the items displayed, without the paging item
	 * @return true if more items can be loaded after these
	 */
	boolean hasMoreItemsToDisplay(ArrayList<RecyclerItem> items);

	/**
	 * The end of the list is close: load the next page.
	 */
	void hasReachedEndOfList();
}
