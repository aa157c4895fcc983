/*
 * Wraps a checkbox form field so that it also carries the page item and input it was built from.
 * The base checkbox form item manages the view and its container, and the SpidFormItem getters
 * hand back the two stored objects.
 */
package com.ei.spidengine.views.form.items;

import android.view.View;
import android.widget.CheckBox;

import com.ei.form.item.EICheckboxFormItem;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.views.form.SpidFormItem;

public class SpidCheckboxFormItem extends EICheckboxFormItem implements SpidFormItem {

    /**
     * Associated item.
     */
    protected SpidItem item;

    /**
     * Associated input.
     */
    protected SpidInput input;

    /**
     * Constructor.
     *
     * @param view
     * @param container
     * @param item
     * @param input
     */
    public SpidCheckboxFormItem(final CheckBox view, final View container, final SpidItem item, final SpidInput input) {
        // The base class gets the view and container first. The item and input are then stored as
        // given, with no null check.
        super(view, container);
        this.item = item;
        this.input = input;
    }

    /**
     * @return the input
     */
    @Override
    public SpidInput getSpidInput() {
        return this.input;
    }

    /**
     * @return the item
     */
    @Override
    public SpidItem getSpidItem() {
        return this.item;
    }
}
