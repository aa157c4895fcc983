/*
 * Groups a page's items under an optional header item. It validates the header first and then each
 * item, each under its own sub-path such as path + "/items[2]".
 */
package com.ei.spidengine.bo.page.section;

import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A section of a page: an optional header item and the items.
 */
public class SpidSection implements Serializable, SpidGrammarChecker
{
	private SpidItem sectionHeaderItem;
	private ArrayList<SpidItem> items;

	public SpidItem getSectionHeaderItem()
	{
		return sectionHeaderItem;
	}

	public ArrayList<SpidItem> getItems()
	{
		return items;
	}

	@Override
	public boolean checkSpidValidity(ArrayList<SpidDebugError> errors, ArrayList<SpidDebugWarning> warnings, String path)
	{
		// A section with no header and no items is valid and reports nothing.
		boolean valid = true;
		if (getSectionHeaderItem() != null)
		{
			valid &= getSectionHeaderItem().checkSpidValidity(errors, warnings, path + "/sectionHeaderItem");
		}
		if (getItems() != null)
		{
			for (int i = 0; i < getItems().size(); i++)
			{
				// One invalid item makes the section invalid, but the later items are still
				// checked and add their own errors and warnings.
				valid &= getItems().get(i).checkSpidValidity(errors, warnings, path + "/items[" + i + "]");
			}
		}
		return valid;
	}

	@Override
	public String getSpidDescription()
	{
		return "Item: section; Items: " + (items == null ? 0 : items.size());
	}
}
