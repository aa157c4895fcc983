/*
 * Shows preference rows in a recycler list and writes their changes to the fragment's preferences
 * store. Before each list replacement, every seekbar item gets its min, max, step and current
 * values from preferences, with integer resources as defaults, and only then is the list handed to
 * the parent adapter. Each created cell gets checkbox and seekbar listeners that store the new
 * value and then call preferenceWasClicked. A click on a checkbox row toggles its checkbox, so the
 * click goes through that same listener.
 */
package com.ei.controls.fragments.templates;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.ei.EIApplication;
import com.ei.adapters.items.RecyclerItem;
import com.ei.preferences.NullPreferencesException;
import com.ei.preferences.bo.EICheckboxPreferencesItem;
import com.ei.preferences.bo.EIPreferencesItem;
import com.ei.preferences.bo.EISeekBarPreferencesItem;
import com.ei.utils.ResourcesUtils;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;
import com.ei.views.recycler.RecyclerViewType;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public abstract class EIPreferencesFragment extends
		EIRecyclerFragmentTemplate {

	/**
	 * Suffixes added to a seekbar preference name to build the keys for its bounds and step, e.g.
	 * "volume" gives "volume_MAX".
	 */
	private static final String seekbarMax = "_MAX";
	private static final String seekbarMin = "_MIN";
	private static final String seekbarStep = "_STEP";

	/**
	 * Every cell except section cells must implement this; a null checkbox or seekbar simply gets
	 * no listener.
	 */
	public interface EIPreferencesCell {

		CompoundButton getCheckbox();

		SeekBar getSeekbar();

		void onSeekbarProgressChanged();
	}

	public abstract ArrayList<? extends RecyclerItem> getPreferencesItems();

	public abstract void preferenceWasClicked(EIPreferencesItem item);

	@Override
	public void onViewCreatedWithCache(View view, Bundle savedInstanceState) {
		super.onViewCreatedWithCache(view, savedInstanceState);
		// Goes through replaceItems, so seekbar items are configured before the adapter sees them.
		replaceItems((ArrayList<RecyclerItem>) getPreferencesItems());
	}

	@Override
	public EIRecyclerCellView getCellViewInternal(int viewType) {
		final EIRecyclerCellView view = super.getCellViewInternal(viewType);
		// Section cells are exempt from the EIPreferencesCell requirement
		if (viewType != RecyclerViewType.VIEW_TYPE_SECTION
				&& !(view instanceof EIPreferencesCell)) {
			// Thrown when the cell is created, so a wrong cell class shows up as soon as its view
			// type is first shown.
			throw new RuntimeException(
					"Preferences cell must conform to EIPreferencesCell");
		}
		if (view instanceof EIPreferencesCell) {
			final EIPreferencesCell preferencesCell = (EIPreferencesCell) view;
			if (preferencesCell.getCheckbox() != null) {
				preferencesCell.getCheckbox().
						setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								if (view.getCurrentObject() instanceof EICheckboxPreferencesItem) {
									EICheckboxPreferencesItem preferencesItem = (EICheckboxPreferencesItem) view
											.getCurrentObject();
									// A setChecked that matches the item's current flag stores
									// nothing and reports no click.
									if (preferencesItem
											.isPreferencesChecked() != isChecked) {
										setPreference(
												preferencesItem
														.getPreferenceName(),
												isChecked);
										preferenceWasClicked((EIPreferencesItem) view
												.getCurrentObject());
									}
								} else {
									// Rows that are not checkbox items are reported as clicked
									// without storing anything.
									preferenceWasClicked((EIPreferencesItem) view
											.getCurrentObject());
								}
							}
						});
			}
			if (preferencesCell.getSeekbar() != null) {
				preferencesCell
						.getSeekbar()
						.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
								Object object = view.getCurrentObject();
								if (object instanceof EIPreferencesItem) {
									if (object instanceof EISeekBarPreferencesItem) {
										EISeekBarPreferencesItem preferencesItem = (EISeekBarPreferencesItem) object;
										if (fromUser) {
											// Example: min 10 and progress 5 store 15 first; this
											// value is then replaced by the stepped progress plus
											// min, and the final value is stored and shown in the
											// cell.
											preferencesItem
													.setCurrentSeekbarValue(preferencesItem
															.getMinSeekbarValue()
															+ progress);

											preferencesItem
													.setCurrentSeekbarValue(preferencesItem
															.getSeekbarSteppedProgress()
															+ preferencesItem
																	.getMinSeekbarValue());
											setPreference(
													preferencesItem
															.getPreferenceName(),
													preferencesItem
															.getCurrentSeekbarValue());
											preferencesCell
													.onSeekbarProgressChanged();
										}
									}
									// Called for every progress change on a preference item, even
									// ones not made by the user, though only user changes are
									// stored.
									preferenceWasClicked((EIPreferencesItem) object);
								}
							}
						});
			}
		}
		return view;
	}

	@Override
	public void replaceItems(ArrayList<RecyclerItem> items,
			boolean notifyDataSetChanged) {
		// Runs before super so seekbar items hold their min, max, step and current values before
		// any cell binds them. Null items are left to super, which clears the list.
		if (items != null) {
			configurePreferences(items);
		}
		super.replaceItems(items, notifyDataSetChanged);
	}

	/**
	 * When the preferences store is missing, the change is dropped without any error.
	 */
	protected void setPreference(String preferenceName, boolean isChecked) {
		try {
			getPreferences().storeObject(preferenceName, isChecked);
		} catch (NullPreferencesException e) {
		}
	}

	private void setPreference(String preferenceName, int value) {
		try {
			getPreferences().storeObject(preferenceName, value);
		} catch (NullPreferencesException e) {
		}
	}

	/**
	 * Only items whose represented object is an EISeekBarPreferencesItem are changed; all other
	 * items pass through untouched.
	 */
	private void configurePreferences(ArrayList<RecyclerItem> items) {
		for (RecyclerItem item : items) {
			if (item.getRepresentedObject() instanceof EISeekBarPreferencesItem) {
				EISeekBarPreferencesItem preferencesItem = (EISeekBarPreferencesItem) item
						.getRepresentedObject();
				preferencesItem.setMinSeekbarValue(getIntegerValueForKey(
						preferencesItem.getPreferenceName(), seekbarMin));
				preferencesItem.setMaxSeekbarValue(getIntegerValueForKey(
						preferencesItem.getPreferenceName(), seekbarMax));
				preferencesItem.setStepSeekbarValue(getIntegerValueForKey(
						preferencesItem.getPreferenceName(), seekbarStep));
				preferencesItem.setCurrentSeekbarValue(getIntegerValueForKey(preferencesItem
						.getPreferenceName()));
			}
		}
	}

	/**
	 * A null extraKey reads the plain name; the stored integer wins over the resource default, and
	 * 0 is returned when the preferences store is missing.
	 */
	private int getIntegerValueForKey(String key, String extraKey) {
		int i = 0;
		try {
			String s;
			if (extraKey == null) {
				s = key;
			} else {
				s = key + extraKey;
			}
			int defValue = ResourcesUtils.getInteger(EIApplication.getResourcesContext(), s);
			i = getPreferences().retrieveObject(s, TypeToken.get(Integer.class),
					defValue);
		} catch (NullPreferencesException e) {
		}
		return i;
	}

	private int getIntegerValueForKey(String key) {
		return getIntegerValueForKey(key, null);
	}

	@Override
    public void onItemClick(Object representedObject, EIRecyclerViewHolder viewHolder, RecyclerItem item) {
		// Toggling the checkbox fires its change listener, which stores the value and reports the
		// click, so it is not reported here as well.
		if(viewHolder.getCellView() instanceof EIPreferencesCell && representedObject instanceof EICheckboxPreferencesItem)
		{
			((EIPreferencesCell) viewHolder.getCellView()).getCheckbox().setChecked(!((EIPreferencesCell) viewHolder.getCellView()).getCheckbox().isChecked());
		}
		else{
			preferenceWasClicked((EIPreferencesItem) representedObject);
		}
	}
}
