package com.ei.dialogs.listener;

import com.ei.adapters.items.RecyclerItem;
import com.ei.dialogs.EIListDialog;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;

/**
 * Listener of an {@link EIListDialog}: provides the cells of the list and receives the chosen item.
 */
public interface EIListDialogListener extends EIDialogListener
{
	/**
	 * @param viewType the view type of the item to display
	 * @return a new cell for this view type
	 */
	EIRecyclerCellView getCellView(int viewType);

	/**
	 * Called when an item is clicked, before the dialog is dismissed.
	 */
	void onItemClick(Object representedObject, EIRecyclerViewHolder viewHolder, RecyclerItem item, EIListDialog dialog);
}
