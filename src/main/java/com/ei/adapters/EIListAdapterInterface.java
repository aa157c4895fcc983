package com.ei.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * What an {@link EIListAdapter} asks of the fragment that owns it.
 */
public interface EIListAdapterInterface
{
	Class<?> getFilterClass();

	View getStickyHeaderView();

	void setStickyHeaderView(View stickyHeaderView);

	void setStickyHeaderViewOffset(int position);

	/**
	 * @return the icon shown at the end of each text row, or null for none
	 */
	Drawable getDisclosureIcon();

	boolean useStickySections();
}
