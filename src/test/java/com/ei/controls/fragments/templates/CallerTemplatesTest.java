/*
 * A single Robolectric test drives two templates supplied by the caller inside SMMMenuActivity.
 * Grid gives EIGridViewTemplate three items and records each object passed to itemWasSelected and
 * each list size passed to onItemsSet, so taps and additions become visible. Settings gives
 * EIPreferencesFragment a checkbox row and a seek-bar row, whose Cell views the fragment fills and
 * wires, and records the names of clicked preferences. The activity's EIPreferences holds the
 * values that set the seek bar's bounds and receives the user's changes.
 */
package com.ei.controls.fragments.templates;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.SeekBar;

import com.ei.adapters.items.EIListItem;
import com.ei.adapters.items.RecyclerItem;
import com.ei.preferences.EIPreferences;
import com.ei.preferences.bo.EICheckboxPreferencesItem;
import com.ei.preferences.bo.EIPreferencesItem;
import com.ei.preferences.bo.EISeekBarPreferencesItem;
import com.ei.smm.controls.activities.SMMMenuActivity;
import com.ei.views.recycler.EIRecyclerCellView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ei.selfcare.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Templates offered to callers that no screen of the app uses yet: the grid and the preferences list.
 */
@RunWith(RobolectricTestRunner.class)
public class CallerTemplatesTest
{

	@Test
	public void gridReportsTheTappedItemAndPreferencesStoreTheUsersChanges() throws Exception
	{
		SMMMenuActivity activity = Robolectric.buildActivity(SMMMenuActivity.class).setup().get();
		Grid grid = activity.addOrReplaceSingleFragment(Grid.class, false);
		idle();
		GridView gridView = grid.getGridView();
		// Three children means every item was laid out.
		assertEquals(3, gridView.getChildCount());
		// Position 1 maps to the second item, whose selected object prints as B.
		gridView.performItemClick(gridView.getChildAt(1), 1, 1);
		assertEquals("[B]", grid.selected.toString());
		grid.addItem(new EIListItem("D"));
		// Sizes holds 3 from when the items were first set and 4 after addItem, so adding calls
		// onItemsSet again with the whole list.
		assertEquals("[3, 4]", grid.sizes.toString());

		EIPreferences preferences = activity.getPreferences();
		// Bounds and step are stored under the preference name with _MIN, _MAX and _STEP suffixes
		// before the fragment is built, so the seek-bar row reads them when it is filled.
		preferences.storeObject("volume_MIN", 10);
		preferences.storeObject("volume_MAX", 50);
		preferences.storeObject("volume_STEP", 5);
		preferences.storeObject("volume", 20);
		Settings settings = activity.addOrReplaceSingleFragment(Settings.class, false);
		idle();
		RecyclerView list = settings.getRecyclerView();
		// a tap on the checkbox row ticks it and stores it
		list.getChildAt(0).performClick();
		// The checkbox row starts unticked, and the tap both ticks it and stores true under news.
		assertTrue(((Cell) list.getChildAt(0)).checkBox.isChecked());
		assertTrue(preferences.retrieveObject("news", TypeToken.get(Boolean.class), false));
		// a drag stores the value on its step: 10 + 17 gives 25
		SeekBar seekBar = ((Cell) list.getChildAt(1)).seekBar;
		// Progress is the stored value less the minimum: 20 - 10 = 10.
		assertEquals(10, seekBar.getProgress());
		// The listener is invoked directly with fromUser true, the way a drag would report it.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 17, true);
		// The value is read back with 0 as the fallback, so a missing value would fail the check.
		assertEquals(25, (int) preferences.retrieveObject("volume", TypeToken.get(Integer.class), 0));
		// Both rows reported their change to preferenceWasClicked.
		assertTrue(settings.clicked.containsAll(Arrays.asList("news", "volume")));
	}

	public static class Grid extends EIGridViewTemplate
	{
		final List<Object> selected = new ArrayList<>();
		final List<Integer> sizes = new ArrayList<>();

		@Override
		public ArrayList<EIListItem> getItems()
		{
			return new ArrayList<>(Arrays.asList(new EIListItem("A"), new EIListItem("B"), new EIListItem("C")));
		}

		@Override
		protected void onItemsSet(ArrayList<EIListItem> items)
		{
			sizes.add(items.size());
		}

		@Override
		public void itemWasSelected(Object selectedObject)
		{
			selected.add(selectedObject);
		}

		@Override
		protected int getErrorReloadLayoutId()
		{
			return NO_ERROR_LAYOUT;
		}
	}

	public static class Settings extends EIPreferencesFragment
	{
		final List<String> clicked = new ArrayList<>();

		@Override
		public ArrayList<RecyclerItem> getPreferencesItems()
		{
			return new ArrayList<>(Arrays.asList(new RecyclerItem(1, new EICheckboxPreferencesItem("News", "", "news"), true),
					new RecyclerItem(2, new EISeekBarPreferencesItem("Volume", "", "volume"), false)));
		}

		@Override
		public void preferenceWasClicked(EIPreferencesItem item)
		{
			clicked.add(item.getPreferenceName());
		}

		@Override
		public EIRecyclerCellView getCellView(int viewType)
		{
			// Type 1 builds a checkbox cell, and any other type builds a seek-bar cell.
			return new Cell(getActivity(), viewType == 1);
		}

		@Override
		protected int getErrorReloadLayoutId()
		{
			return NO_ERROR_LAYOUT;
		}
	}

	/** A caller's preference row: a checkbox or a seek bar. */
	static class Cell extends EIRecyclerCellView implements EIPreferencesFragment.EIPreferencesCell
	{
		/**
		 * A cell sets only one of these and leaves the other null, so getCheckbox or getSeekbar
		 * returns null for the other kind of row.
		 */
		CheckBox checkBox;
		SeekBar seekBar;

		Cell(Context context, boolean checkbox)
		{
			super(context);
			View widget = checkbox ? (checkBox = new CheckBox(context)) : (seekBar = new SeekBar(context));
			addView(widget);
		}

		@Override
		public void fillWithObject(Object object, RecyclerItem recyclerItem)
		{
			if (object instanceof EICheckboxPreferencesItem)
			{
				checkBox.setChecked(((EICheckboxPreferencesItem) object).isPreferencesChecked());
			}
			else
			{
				EISeekBarPreferencesItem item = (EISeekBarPreferencesItem) object;
				// The seek bar always starts at 0, so the range is shifted by the minimum: max is
				// 50 - 10 = 40 and progress is 20 - 10 = 10.
				seekBar.setMax(item.getMaxSeekbarValue() - item.getMinSeekbarValue());
				seekBar.setProgress(item.getCurrentSeekbarValue() - item.getMinSeekbarValue());
			}
		}

		@Override
		public CompoundButton getCheckbox()
		{
			return checkBox;
		}

		@Override
		public SeekBar getSeekbar()
		{
			return seekBar;
		}

		@Override
		public void onSeekbarProgressChanged()
		{
		}
	}
}
