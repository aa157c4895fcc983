/*
 * Wraps a time-chooser text field so that it also carries the page item and input it was built
 * from. The base time-chooser form item handles the view, and the SpidFormItem getters return the
 * stored objects.
 */
package com.ei.spidengine.views.form.items;

import android.view.View;
import android.widget.TextView;

import com.ei.form.item.EITimeChooserFormItem;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.views.form.SpidFormItem;

public class SpidTimeChooserFormItem extends EITimeChooserFormItem implements SpidFormItem {

    /**
     * Associated item.
     */
    private SpidItem  item;
    /**
     * Associated input.
     */
    private SpidInput input;


    /**
     * Constructor.
     *
     * @param view
     * @param container
     * @param item
     * @param input
     */
    public SpidTimeChooserFormItem(final TextView view, final View container, final SpidItem item, final SpidInput input) {
        // The view and container go to the base class. The item and input are kept unchanged and
        // unchecked, and each getter below returns its object as stored.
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
