package com.ei.spidengine.controls.templates.common;

import com.ei.detail.EIDetailElement;
import com.ei.spidengine.bo.page.item.SpidItem;

/**
 * Contract of a fragment showing a SpidView, used by {@link SpidFragmentCommon}.
 */
public interface SpidFragmentCommonInterface
{
	/**
	 * @return true when a divider is drawn under the items
	 */
	boolean drawDividers();

	/**
	 * @return true when the last item of a section also gets a divider
	 */
	boolean drawDividerForLastItemInSection();

	/**
	 * Called once an item has been added to the page as a detail element.
	 */
	void onDetailElementAdded(SpidItem spidItem, EIDetailElement element);
}
