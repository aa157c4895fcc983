package com.ei.adapters;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ei.adapters.items.EIListItem;
import com.ei.controls.fragments.templates.listener.EIListListener;

import java.util.ArrayList;

/**
 * ListView/GridView adapter over {@link EIListItem}s. With an {@link EIListListener} set, it pages like
 * {@link EIRecyclerViewAdapter}: while the listener has more items to display, a last row shows a progress bar (or
 * the error message in error mode), and scrolling near the end asks the listener for the next page.
 * The adapter is the scroll listener of its list; another scroll listener is reached through
 * {@link #setOnScrollListener(AbsListView.OnScrollListener)}.
 */
public class EIListAdapter extends BaseAdapter implements AbsListView.OnScrollListener
{
	/**
	 * Paging triggers once the visible range reaches within this many items of the end.
	 */
	private static final int NUMBER_OF_ELEMENTS_BEFORE_END = 3;

	private static final int VIEW_TYPE_ITEM = 0;
	private static final int VIEW_TYPE_LOADING = 1;
	private static final int VIEW_TYPE_ERROR = 2;

	private final EIListAdapterInterface listInterface;
	private ArrayList<EIListItem> items;
	private EIListListener listener;
	private AbsListView.OnScrollListener onScrollListener;
	private EIRecyclerViewAdapter.PagingState pagingState = EIRecyclerViewAdapter.PagingState.IDLE;
	private String pagingMessage;
	/**
	 * Whether the paging row is displayed after the items.
	 */
	private boolean paging;

	public EIListAdapter(ArrayList<? extends EIListItem> items, EIListAdapterInterface listInterface)
	{
		this.items = new ArrayList<>(items);
		this.listInterface = listInterface;
	}

	public ArrayList<EIListItem> getItems()
	{
		return items;
	}

	public void setItems(ArrayList<EIListItem> items)
	{
		this.items = items;
		itemsChanged();
	}

	public void addItems(ArrayList<EIListItem> items)
	{
		this.items.addAll(items);
		itemsChanged();
	}

	public void addItem(EIListItem item)
	{
		items.add(item);
		itemsChanged();
	}

	public void removeItem(EIListItem item)
	{
		items.remove(item);
		itemsChanged();
	}

	public void clearItems()
	{
		items.clear();
		itemsChanged();
	}

	public void setListener(EIListListener listener)
	{
		this.listener = listener;
		updatePaging();
	}

	public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener)
	{
		this.onScrollListener = onScrollListener;
	}

	/**
	 * Shows the message in the paging row and stops asking for pages until {@link #restorePagination()}.
	 */
	public void setPaginationOnErrorMode(String message)
	{
		pagingState = EIRecyclerViewAdapter.PagingState.ERROR;
		pagingMessage = message;
		updatePaging();
	}

	/**
	 * Leaves error mode and asks the listener for the next page again.
	 */
	public void restorePagination()
	{
		pagingState = EIRecyclerViewAdapter.PagingState.IDLE;
		if (listener != null && listener.hasMoreItemsToDisplay(items))
			pagingState = EIRecyclerViewAdapter.PagingState.LOADING;
		updatePaging();
		if (listener != null)
			listener.hasReachedEndOfList();
	}

	private void itemsChanged()
	{
		updatePaging();
		notifyDataSetChanged();
	}

	private void updatePaging()
	{
		paging = listener != null && listener.hasMoreItemsToDisplay(items);
	}

	private boolean isPagingPosition(int position)
	{
		return paging && position == items.size();
	}

	@Override
	public int getCount()
	{
		return items.size() + (paging ? 1 : 0);
	}

	/**
	 * @return the item at this position, null for the paging row
	 */
	@Override
	public Object getItem(int position)
	{
		return isPagingPosition(position) ? null : items.get(position);
	}

	/**
	 * The paging row is not an item the list reports clicks for.
	 */
	@Override
	public boolean isEnabled(int position)
	{
		return !isPagingPosition(position);
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return !paging;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		return 3;
	}

	@Override
	public int getItemViewType(int position)
	{
		if (!isPagingPosition(position))
			return VIEW_TYPE_ITEM;
		return pagingState == EIRecyclerViewAdapter.PagingState.ERROR ? VIEW_TYPE_ERROR : VIEW_TYPE_LOADING;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		switch (getItemViewType(position))
		{
			case VIEW_TYPE_LOADING:
				return convertView != null ? convertView : getLoadingView(parent);
			case VIEW_TYPE_ERROR:
				return getErrorView(convertView, parent);
			default:
				View view = items.get(position).getView(convertView, parent);
				Drawable disclosureIcon = listInterface.getDisclosureIcon();
				if (disclosureIcon != null && view instanceof TextView)
					((TextView) view).setCompoundDrawablesWithIntrinsicBounds(null, null, disclosureIcon, null);
				return view;
		}
	}

	private View getLoadingView(ViewGroup parent)
	{
		FrameLayout layout = new FrameLayout(parent.getContext());
		layout.addView(new ProgressBar(parent.getContext()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return layout;
	}

	/**
	 * The error row shows the message; a click on it restores the pagination.
	 */
	private View getErrorView(View convertView, ViewGroup parent)
	{
		TextView view = (TextView) convertView;
		if (view == null)
		{
			view = new TextView(parent.getContext());
			view.setGravity(Gravity.CENTER);
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					restorePagination();
					notifyDataSetChanged();
				}
			});
		}
		view.setText(pagingMessage);
		return view;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if (onScrollListener != null)
			onScrollListener.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		if (onScrollListener != null)
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// No page is asked for in error mode.
		if (listener != null && pagingState != EIRecyclerViewAdapter.PagingState.ERROR
				&& totalItemCount - NUMBER_OF_ELEMENTS_BEFORE_END < firstVisibleItem + visibleItemCount)
			listener.hasReachedEndOfList();
	}
}
