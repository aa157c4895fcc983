/*
 * Drives a recycler fragment template through paging, plain item adds and stable ids.
 * PagedListFragment fills its first page in onCreateWithCache and, as its own listener, posts the
 * next page when told the end of the list is reached. The template shows a loading cell while
 * hasMoreItemsToDisplay says more remain and an error cell after setPaginationOnErrorMode, and it
 * reports clicks through onItemClick. scrollToEnd and AppTestSupport.idle run the looper so
 * layout, end-of-list callbacks and posted loads finish before each assertion.
 */
package com.ei.controls.fragments.templates;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ei.adapters.items.RecyclerItem;
import com.ei.controls.fragments.templates.listener.EIRecyclerListener;
import com.ei.selfcare.AppTestSupport;
import com.ei.smm.controls.activities.SMMMenuActivity;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;
import com.ei.views.recycler.RecyclerViewType;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A paged list: an EIRecyclerFragmentTemplate in the app's activity, whose listener loads pages of 20 items
 * (50 in all) when the end of the list comes into view.
 */
@RunWith(RobolectricTestRunner.class)
public class EIRecyclerFragmentTemplateTest
{
	@Test
	public void listPagesInMoreItemsAndReportsTheClickedOne() throws Exception
	{
		SMMMenuActivity activity = Robolectric.buildActivity(SMMMenuActivity.class).setup().get();
		PagedListFragment list = activity.addOrReplaceSingleFragment(PagedListFragment.class, false);
		AppTestSupport.idle();
		RecyclerView recycler = list.getRecyclerView();

		// the first page and a loading cell; nothing more is loaded until its end comes into view
		assertEquals(21, recycler.getAdapter().getItemCount());
		// Items 0 to 19 come from page(); position 20 is the loading cell, since 20 < 50 makes
		// hasMoreItemsToDisplay true.
		assertEquals(RecyclerViewType.VIEW_TYPE_LOADING, recycler.getAdapter().getItemViewType(20));
		assertEquals(1, list.pagesLoaded);
		// Bringing the loading cell into view calls hasReachedEndOfList, which posts page();
		// idle() runs it and adds items 20 to 39.
		scrollToEnd(recycler);
		assertEquals(2, list.pagesLoaded);
		// 40 items plus the loading cell again.
		assertEquals(41, recycler.getAdapter().getItemCount());

		// a failed load shows the error cell and stops paging until it is clicked
		list.setPaginationOnErrorMode("Network down");
		// In error mode, reaching the end starts no load, so pagesLoaded stays 2 and position 40
		// holds the error cell.
		scrollToEnd(recycler);
		assertEquals(2, list.pagesLoaded);
		assertEquals(RecyclerViewType.VIEW_TYPE_LOADING_ERROR, recycler.getAdapter().getItemViewType(40));
		AppTestSupport.click(recycler.findViewHolderForAdapterPosition(40).itemView);
		// The error cell's represented object is the message, and clicking it is expected to
		// resume paging.
		assertEquals("Network down", list.clicked);
		// The load the click triggers is posted, so idle() runs it; page() now yields items 40 to
		// 49, because Math.min caps the range at 50.
		AppTestSupport.idle();
		assertEquals(3, list.pagesLoaded);

		// the last page leaves no paging cell
		assertEquals(50, recycler.getAdapter().getItemCount());
		scrollToEnd(recycler);
		// pagesLoaded * 20 is 60, not under 50, so hasReachedEndOfList starts no load.
		assertEquals(3, list.pagesLoaded);
		AppTestSupport.click(recycler.findViewHolderForAdapterPosition(49).itemView);
		assertEquals("Item 49", list.clicked);
	}

	@Test
	public void itemsAddedToAListWithoutPagingShowInPlace() throws Exception
	{
		SMMMenuActivity activity = Robolectric.buildActivity(SMMMenuActivity.class).setup().get();
		PagedListFragment list = activity.addOrReplaceSingleFragment(PagedListFragment.class, false);
		AppTestSupport.idle();
		// With the listener cleared, the test expects no paging cell: 3 replaced items plus 2
		// added make exactly 5.
		list.setEIListListener(null);
		list.replaceItems(items(0, 3));
		AppTestSupport.idle();
		list.addItems(items(3, 5));
		AppTestSupport.idle();

		RecyclerView recycler = list.getRecyclerView();
		assertEquals(5, recycler.getAdapter().getItemCount());
		for (int i = 0; i < 5; i++)
		{
			TextCell cell = (TextCell) recycler.findViewHolderForAdapterPosition(i).itemView;
			assertEquals("Item " + i, ((TextView) cell.getChildAt(0)).getText().toString());
		}
	}

	@Test
	public void eachItemHasTheStableIdTheListGivesIt() throws Exception
	{
		SMMMenuActivity activity = Robolectric.buildActivity(SMMMenuActivity.class).setup().get();
		StableListFragment list = activity.addOrReplaceSingleFragment(StableListFragment.class, false);
		AppTestSupport.idle();
		for (int i = 0; i < 5; i++)
		{
			// StableListFragment maps Item i to id i, so position i should carry id i.
			assertEquals(i, list.getRecyclerView().findViewHolderForAdapterPosition(i).getItemId());
		}
	}

	private static ArrayList<RecyclerItem> items(int from, int to)
	{
		ArrayList<RecyclerItem> items = new ArrayList<>();
		for (int i = from; i < to; i++)
		{
			items.add(new RecyclerItem(RecyclerViewType.VIEW_TYPE_1, "Item " + i, true));
		}
		return items;
	}

	private static void scrollToEnd(RecyclerView recycler)
	{
		// Targets the last adapter position, which is the loading or error cell when one is shown,
		// then idles so layout and any posted load finish.
		recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
		AppTestSupport.idle();
	}

	public static class PagedListFragment extends EIRecyclerFragmentTemplate implements EIRecyclerListener
	{
		int pagesLoaded;
		boolean loading;
		Object clicked;

		@Override
		protected int getErrorReloadLayoutId()
		{
			return NO_ERROR_LAYOUT;
		}

		@Override
		public void onCreateWithCache(Bundle savedInstanceState)
		{
			super.onCreateWithCache(savedInstanceState);
			setEIListListener(this);
			replaceItems(page());
		}

		private ArrayList<RecyclerItem> page()
		{
			ArrayList<RecyclerItem> items = new ArrayList<>();
			// Page n covers items n*20 up to 20 more, capped at 50: page 0 gives 0 to 19, page 1
			// gives 20 to 39, page 2 gives 40 to 49.
			for (int i = pagesLoaded * 20; i < Math.min(50, pagesLoaded * 20 + 20); i++)
			{
				items.add(new RecyclerItem(RecyclerViewType.VIEW_TYPE_1, "Item " + i, true));
			}
			// Counted after the items are built, so the range above uses only the pages already
			// loaded.
			pagesLoaded++;
			return items;
		}

		@Override
		public boolean hasMoreItemsToDisplay(ArrayList<RecyclerItem> items)
		{
			// Compares the count of items it is given with the 50-item total.
			return items.size() < 50;
		}

		/**
		 * Loads the next page later, as a web service would, one load at a time.
		 */
		@Override
		public void hasReachedEndOfList()
		{
			// loading stops a second post while one is pending; the pagesLoaded bound stops loads
			// after the third page.
			if (!loading && pagesLoaded * 20 < 50)
			{
				loading = true;
				new Handler().post(new Runnable()
				{
					@Override
					public void run()
					{
						// Cleared before addItems, so an end-of-list callback raised by the new
						// items can start the next load.
						loading = false;
						addItems(page());
					}
				});
			}
		}

		@Override
		public EIRecyclerCellView getCellView(int viewType)
		{
			return new TextCell(getActivity());
		}

		@Override
		public void onItemClick(Object representedObject, EIRecyclerViewHolder viewHolder, RecyclerItem item)
		{
			clicked = representedObject;
		}
	}

	/**
	 * Gives each item a stable id: the number in its text; none for the paging cell.
	 */
	public static class StableListFragment extends PagedListFragment
	{
		@Override
		public boolean hasStableIds()
		{
			return true;
		}

		@Override
		public long getIdForItem(RecyclerItem item)
		{
			// Paging cells get NO_ID; other items parse the number after the "Item " prefix, so
			// "Item 7" gives 7.
			return RecyclerViewType.isPagingType(item.getViewType()) ? RecyclerView.NO_ID
					: Long.parseLong(String.valueOf(item.getRepresentedObject()).substring("Item ".length()));
		}
	}

	static class TextCell extends EIRecyclerCellView
	{
		TextCell(Context context)
		{
			super(context);
			addView(new TextView(context));
			// A fixed minimum height gives each cell a size in layout, so several cells are laid
			// out and can be found by adapter position.
			setMinimumHeight(100);
		}

		@Override
		public void fillWithObject(Object object, RecyclerItem recyclerItem)
		{
			((TextView) getChildAt(0)).setText(String.valueOf(object));
		}
	}
}
