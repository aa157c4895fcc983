/*
 * Wraps a SpidItem as a recycler row, passing the item's clickability to the base class and
 * recording once, at construction, whether the item's layout name is in the application's list of
 * visibility-aware layouts.
 */
package com.ei.spidengine.list;

import com.ei.adapters.items.RecyclerItem;
import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.bo.page.item.SpidItem;

public class SpidListItem extends RecyclerItem {
    private final boolean visibilityAware;

    public SpidListItem(int viewType, SpidItem item) {
        super(viewType, item, item.isClickable());
        visibilityAware = SpidApplication.getSpidApplication().getVisibilityAwareLayoutsNames().contains(item.getLayout());
    }

    public boolean isVisibilityAware() {
        return visibilityAware;
    }

    public SpidItem getItem() {
        return (SpidItem) getRepresentedObject();
    }
}
