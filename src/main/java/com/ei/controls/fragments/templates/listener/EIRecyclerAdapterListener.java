package com.ei.controls.fragments.templates.listener;

import com.ei.adapters.items.RecyclerItem;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;

/**
 * Owner of an {@link com.ei.adapters.EIRecyclerViewAdapter}: creates the cells and receives the clicks.
 */
public interface EIRecyclerAdapterListener
{
	/**
	 * @param viewType the view type of the item to display
	 * @return a new cell for this view type
	 */
	EIRecyclerCellView getCellViewInternal(int viewType);

	/**
	 * Called when a clickable cell is clicked.
	 */
	void onItemClickInternal(Object representedObject, EIRecyclerViewHolder viewHolder, RecyclerItem item);
}
