package com.ei.smm.adapters;

import com.ei.adapters.items.RecyclerItem;
import com.ei.smm.ui.SMMTemplateMappingConfig;
import com.ei.spidengine.bo.page.item.SpidItem;

/**
 * Giving a set of templates, you can get colors based on those
 */
public class ColoredRecyclerItem extends RecyclerItem {

    private int color;

    public ColoredRecyclerItem(int layoutId, Object data, boolean clickable, int index) {
        super(layoutId, data, clickable);
        // Cycles through templates 1..N-1 and never uses the first value. With N=5, index 0 maps
        // to 1, 3 to 4, and 4 back to 1. The index should be zero or more.
        color = SMMTemplateMappingConfig.getColorForTemplate(SpidItem.Template.values()[(index % (SpidItem.Template.values().length - 1)) + 1]);
    }

    public ColoredRecyclerItem(int layoutId, Object data, boolean clickable, SpidItem.Template template) {
        super(layoutId, data, clickable);
        color = SMMTemplateMappingConfig.getColorForTemplate(template);
    }

    /**
     * @return the color to use for this item
     */
    public int getColor() {
        return color;
    }
}
