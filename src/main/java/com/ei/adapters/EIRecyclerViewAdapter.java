package com.ei.adapters;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ei.adapters.items.RecyclerItem;
import com.ei.controls.fragments.templates.EIRecyclerFragmentTemplate;
import com.ei.controls.fragments.templates.listener.EIRecyclerAdapterListener;
import com.ei.controls.fragments.templates.listener.EIRecyclerListener;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;
import com.ei.views.recycler.RecyclerViewType;

import java.util.ArrayList;

public class EIRecyclerViewAdapter extends RecyclerView.Adapter {
	/**
	 * Paging triggers once the visible range reaches within this many items of the end. Example:
	 * total 20, first visible 14, 4 visible: 17 < 18, so it triggers.
	 */
	private final static int NUMBER_OF_ELEMENTS_BEFORE_END = 3;

	/**
	 * Can be idle (hidden), loading or displaying an error
	 */
	public enum PagingState {
		IDLE,
		LOADING,
		ERROR
	}

	private EIRecyclerAdapterListener adapterListener;
	private EIRecyclerListener listener;
	private ArrayList<RecyclerItem> items = new ArrayList<>();
	private PagingState pagingState;
	private String pagingMessage;

	public EIRecyclerViewAdapter(EIRecyclerAdapterListener adapterListenerParam) {
		adapterListener = adapterListenerParam;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		EIRecyclerCellView cellView = adapterListener.getCellViewInternal(viewType);
		return new EIRecyclerViewHolder(cellView);
	}

	@Override
	public int getItemViewType(int position) {
		// Positions past the list report view type 0.
		return items != null && position < items.size() ? items.get(position).getViewType() : 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// Positions past the list are left unbound.
		if (position < items.size()) {
			RecyclerItem previousItem = null;
			RecyclerItem nextItem = null;
			if (position > 0) {
				previousItem = items.get(position - 1);
			}
			if (position < items.size() - 1) {
				nextItem = items.get(position + 1);
			}
			((EIRecyclerViewHolder)viewHolder).getCellView().fillWithItem(items.get(position), previousItem, nextItem, (EIRecyclerViewHolder)viewHolder, adapterListener);
		}
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	public long getItemId(int position) {
		if (adapterListener instanceof EIRecyclerFragmentTemplate) {
			return ((EIRecyclerFragmentTemplate) adapterListener).getIdForItem(items.get(position));
		}
		return RecyclerView.NO_ID;
	}

	public void addItems(ArrayList<RecyclerItem> items) {
		ArrayList<RecyclerItem> originalItems = new ArrayList<>();
		originalItems.addAll(this.items);
		this.items.addAll(items);
		addOrUpdatePagingItem(this.items, originalItems);
		// The new items end the list, or come just before the paging item that ends it.
		int end = this.items.size();
		if (end > 0 && RecyclerViewType.isPagingType(this.items.get(end - 1).getViewType()))
			end--;
		notifyItemRangeInserted(end - items.size(), items.size());
	}

	/**
	 * Removes an item and notifies the adapter about what the original adapter looked like
	 *
	 * @param itemToRemove
	 */
	public void removeItem(RecyclerItem itemToRemove) {
		// The index is read before removal because indexOf returns -1 afterwards. An absent item
		// notifies position -1.
		int removedPosition = items.indexOf(itemToRemove);
		items.remove(itemToRemove);
		notifyItemRemoved(removedPosition);
	}

	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	public void addItem(RecyclerItem item) {
		items.add(item);
		notifyItemInserted(items.size() - 1);
	}

	public void replaceItems(ArrayList<RecyclerItem> items, boolean notify) {
		// This strips the paging item from the caller's list, re-adds it when needed and sends
		// notifications, all before the list is swapped in.
		addOrUpdatePagingItem(items, this.items);
		this.items = items;
		if (notify) {
			notifyDataSetChanged();
		}
	}

	protected ArrayList<RecyclerItem> getItems() {
		return items;
	}

	public void notifyItemChanged(RecyclerItem item) {
		int position = items.indexOf(item);
		super.notifyItemChanged(position);
	}

	/**
	 * Applies the separator policy and takes into account whether the policy applies to the first item
	 *
	 * @param policy
	 * @param includedFirstItemIfSection
	 */
	public void applySeparatorPolicy(EIRecyclerFragmentTemplate.SeparatorPolicy policy, boolean includedFirstItemIfSection) {
		switch (policy) {
			case NEVER:
				for (RecyclerItem item : items)
					item.setDrawDividerAfterPolicy(false);
				break;
			case IF_CLICKABLE:
				for (RecyclerItem item : items)
					item.setDrawDividerAfterPolicy(item.isClickable());
				break;
			case ALWAYS:
				for (RecyclerItem item : items)
					item.setDrawDividerAfterPolicy(true);
				break;
		}
		// This runs after the switch so that it overrides the policy for a leading section item.
		if (!includedFirstItemIfSection && items.size() > 0 && items.get(0).getViewType() == RecyclerViewType.VIEW_TYPE_SECTION)
			items.get(0).setDrawDividerAfter(false);
	}


	public void setListener(EIRecyclerListener listener) {
		this.listener = listener;
	}


	/*
	 * Paging
	 */

	/**
	 * Add the loading/error paging item if the screen hasn't been exhausted yet
	 *
	 * @param newItems
	 * @param oldItems
	 */
	private void addOrUpdatePagingItem(ArrayList<RecyclerItem> newItems, ArrayList<RecyclerItem> oldItems) {
		// Without a listener, no paging item is ever added or removed.
		if (listener != null) {
			RecyclerItem currentPagingItem = null;
			RecyclerItem newPagingItem = null;

			// Find out if the list already has a paging item
			for (RecyclerItem newItem : newItems) {
				if (RecyclerViewType.isPagingType(newItem.getViewType()))
					currentPagingItem = newItem;
			}

			// If the new items already have a paging item, then remove it (and add it again below if necessary)
			if (currentPagingItem != null) {
				newItems.remove(currentPagingItem);
			}

			// The listener sees the list without any paging item, so only real items count.
			boolean hasMore = listener.hasMoreItemsToDisplay(newItems);

			// Paging if list hasn't been exhausted
			if (hasMore) {
				// The paging item is always appended last. Only the ERROR state carries
				// pagingMessage.
				if (pagingState == PagingState.ERROR) {
					newPagingItem = new RecyclerItem(RecyclerViewType.VIEW_TYPE_LOADING_ERROR, pagingMessage, true);
				} else {
					newPagingItem = new RecyclerItem(RecyclerViewType.VIEW_TYPE_LOADING, null, false);
				}
				newItems.add(newPagingItem);
			}

			// The 3 cases for notifying the adapter
			if (currentPagingItem != null) {
				if (newPagingItem != null) {
					// Equal sizes mean the paging item stayed in the last slot. If its view type
					// is unchanged, that slot is updated in place; otherwise it is removed and
					// reinserted.
					if (oldItems.size() == newItems.size()) {
						if (newPagingItem.getViewType() == currentPagingItem.getViewType()) {
							notifyItemChanged(oldItems.indexOf(currentPagingItem));
						}
						else {
							notifyItemRemoved(newItems.size() - 1);
							notifyItemInserted(newItems.size() - 1);
						}
					}
					else {
						// The index is taken before the old paging item is dropped from oldItems.
						notifyItemRemoved(oldItems.indexOf(currentPagingItem));
						oldItems.remove(currentPagingItem);
						notifyItemInserted(newItems.size() - 1);
					}
				}
				else {
					notifyItemRemoved(oldItems.indexOf(currentPagingItem));
				}
			}
			else if (newPagingItem != null) {
				notifyItemInserted(newItems.size() - 1);
			}
		}
	}

	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
			int visibleItemCount = recyclerView.getChildCount();
			int totalItemCount = recyclerView.getLayoutManager().getItemCount();
			int firstVisibleItem = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

			if (listener != null && totalItemCount - NUMBER_OF_ELEMENTS_BEFORE_END < (firstVisibleItem + visibleItemCount)) {
				//Don't do anything if in error mode. Callback listener.hasReachedEndOfList()
				if (pagingState != PagingState.ERROR)
					listener.hasReachedEndOfList();
			}
		} else {
			// The scroll position is only available through LinearLayoutManager.
			throw new RuntimeException("Only LinearLayoutManager is currently compatible with paging");
		}
    }

	public void setPaginationOnErrorMode(String message) {
		pagingState = PagingState.ERROR;
		pagingMessage = message;
		// Both arguments are the same list, so the full notifyDataSetChanged that follows covers
		// the finer notifications made inside.
		addOrUpdatePagingItem(items, items);
		notifyDataSetChanged();
	}

	/**
	 * Refreshes the paging adapter items after all items have been displayed.
	 */
	public void refreshPagination() {
		pagingState = PagingState.IDLE;

		// If list isn't exhausted then show loading
		if (listener != null && listener.hasMoreItemsToDisplay(items))
			pagingState = PagingState.LOADING;

		// Notify whatever happened to the pagination item when pagination was added again.
		addOrUpdatePagingItem(items, items);
		notifyDataSetChanged();

		// Keep paging if list is still not exhausted
		if (listener != null) {
			// This is called even when nothing more exists; the listener decides whether to load.
			listener.hasReachedEndOfList();
		}
	}

}
