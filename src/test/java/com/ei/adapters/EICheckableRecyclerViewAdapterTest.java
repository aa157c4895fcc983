/*
 * Drives a checkable adapter through one scenario on Robolectric, where an item of view type -5800
 * acts as the select-all entry. The test checks that checking the last unchecked item checks
 * select-all, that toggling select-all sets every item, that items added while it is checked
 * arrive checked, that unchecking one item unchecks it, and that a second select-all item is
 * refused.
 */
package com.ei.adapters;

import android.widget.Checkable;

import com.ei.adapters.items.RecyclerItem;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The checkable list adapter keeping the checked items and its select-all item in step.
 */
@RunWith(RobolectricTestRunner.class)
public class EICheckableRecyclerViewAdapterTest
{
	@Test
	public void selectAllFollowsTheItemsAndTheItemsFollowIt()
	{
		EICheckableRecyclerViewAdapter adapter = new EICheckableRecyclerViewAdapter(null);
		// View type -5800 marks the select-all entry; it starts unchecked because b is unchecked.
		Item all = new Item(-5800, false);
		Item a = new Item(1, true);
		Item b = new Item(1, false);
		adapter.replaceItems(new ArrayList<RecyclerItem>(Arrays.asList(all, a, b)), true);
		// Only a was created checked, and the unchecked select-all item is not listed.
		assertEquals(Arrays.asList(a), adapter.getCheckedItems());

		// the last unchecked item checked: select-all gets checked, and is not counted
		adapter.toggleSelection(b, 2);
		assertTrue(all.isChecked());
		// Select-all is now checked, yet only a and b are counted.
		assertEquals(2, adapter.getCheckedItemsCount());
		// select-all unchecked: every item too
		adapter.toggleAll(all);
		assertFalse(a.isChecked() || b.isChecked());
		assertEquals(0, adapter.getCheckedItemsCount());
		// select-all checked: a new item comes checked
		adapter.toggleAll(all);
		Item c = new Item(1, false);
		adapter.addItems(new ArrayList<RecyclerItem>(Arrays.asList(c)));
		assertTrue(c.isChecked());
		assertEquals(Arrays.asList(a, b, c), adapter.getCheckedItems());
		// one item unchecked: select-all too
		adapter.toggleSelection(a, 1);
		assertFalse(all.isChecked());
		assertEquals(Arrays.asList(b, c), adapter.getCheckedItems());

		try
		{
			// Adding an item with the select-all view type while one is present throws
			// IllegalArgumentException.
			adapter.addItems(new ArrayList<RecyclerItem>(Arrays.asList(new Item(-5800, false))));
			fail("second select-all item accepted");
		}
		catch (IllegalArgumentException expected)
		{
		}
	}

	/**
	 * Minimal checkable item whose checked state the adapter reads and sets; it represents no
	 * object.
	 */
	static class Item extends RecyclerItem implements Checkable
	{
		private boolean checked;

		Item(int viewType, boolean checked)
		{
			super(viewType, null, true);
			this.checked = checked;
		}

		@Override
		public void setChecked(boolean checked)
		{
			this.checked = checked;
		}

		@Override
		public boolean isChecked()
		{
			return checked;
		}

		@Override
		public void toggle()
		{
			checked = !checked;
		}
	}
}
