/*
 * Holds an ordered list of form items and validates them together, collecting each item's errors
 * into the caller's list.
 */
package com.ei.form;

import com.ei.form.error.EIFormError;
import com.ei.form.item.EIGenericFormItem;

import java.util.ArrayList;

public class EIForm {

    private ArrayList<EIGenericFormItem> items = new ArrayList<EIGenericFormItem>();


    public ArrayList<EIGenericFormItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<EIGenericFormItem> items) {
        this.items = items;
    }

    public <T extends EIGenericFormItem> T addItem(T item) {
        items.add(item);
        return item;
    }

    public boolean isValid(ArrayList<EIFormError> errors) {

        boolean result = true;

        // Every item is checked even after a failure, so errors receives all failures; an empty
        // form returns true.
        for(EIGenericFormItem item : items) {

            if(!item.isValid(errors)) {
                result = false;
            }
        }

        return result;
    }
}
