/*
 * Menu cell that lets the base MenuCell fill itself first, then applies the entry's icon tint and
 * text colour when the object is a SelfcareMenuEntry.
 */
package com.ei.selfcare.views;

import android.content.Context;

import com.ei.adapters.items.RecyclerItem;
import com.ei.selfcare.bo.SelfcareMenuEntry;
import com.ei.smm.views.list.menu.MenuCell;

/**
 * Menu cell containing an icon and name
 */

public class SelfcareMenuCell extends MenuCell {

	public SelfcareMenuCell(Context context) {
		super(context);
	}

	@Override
	public void fillWithObject(final Object object, RecyclerItem recyclerItem) {
		super.fillWithObject(object, recyclerItem);
		if (object instanceof SelfcareMenuEntry) {
			SelfcareMenuEntry menuEntry = (SelfcareMenuEntry) object;
			if (menuEntry.getIcon() != null) {
				imageView.setColorFilter(menuEntry.getIconTint());
			} else {
				// An entry without an icon hides the image view. This method never makes it
				// visible again for a later entry that has one.
				imageView.setVisibility(GONE);
			}
			textView.setTextColor(menuEntry.getTextColor());
		}
	}

}
