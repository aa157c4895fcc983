/*
 * Adapts a list of objects to spinner rows, inflating one layout resource per row and reusing any
 * view Android passes back. Items that implement SpidsterMultipleOutputsSpinnerItem fill the
 * title, text and icon slots themselves, through one round of callbacks per Position. Any other
 * item is shown as its toString() in the title view. Item ids are simply list positions.
 */
package com.ei.smm.form;

import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ei.smm.R;

import java.util.List;

public class SMMSpinnerAdapter<T> extends BaseAdapter {

    /**
     * Each constant holds the view id of one slot in the row layout, so fillViewPosition can find
     * and cache that slot.
     */
    public enum Position {
        TITLE(R.id.title),
        TEXT(R.id.text),
        ICON(R.id.icon);

        private int positionId;

        Position(int positionId) {
            this.positionId = positionId;
        }
    }

    private List<T> itemsList;
    private int layoutId;

    /**
     * Uses the simple list picker row. Any layout used with plain items needs a TextView with the
     * title id, because getView casts that view and sets its text.
     */
    public SMMSpinnerAdapter(List<T> objects) {
        this(objects, R.layout.item_listpicker_simple);
    }

    public SMMSpinnerAdapter(List<T> objects, @LayoutRes int layoutId) {
        itemsList = objects;
        this.layoutId = layoutId;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        // assign the view we are converting to a local variable
        View v = convertView;

        // first check to see if the view is null. if so, we have to inflate it.
        // to inflate it basically means to render, or show, the view.
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(layoutId, parent, false);
        }

        // The item type picks the filling path: multi-output items go through every Position in
        // declaration order, while others only get their text set.
        Object item = getItem(position);

        if (item instanceof SpidsterMultipleOutputsSpinnerItem) {
            final SpidsterMultipleOutputsSpinnerItem spidsterItem =
                    (SpidsterMultipleOutputsSpinnerItem) item;
            for(Position positionEnum : Position.values()) {
                fillViewPosition(spidsterItem, v, positionEnum);
            }
        } else {
            TextView textView = (TextView) v.findViewById(R.id.title);
            textView.setVisibility(View.VISIBLE);
            textView.setText(getItem(position).toString());
        }

        return v;
    }

    private void fillViewPosition(final SpidsterMultipleOutputsSpinnerItem item,
                                  final View convertView,
                                  final Position positionEnum) {
        // The child view is cached in the row's keyed tags under its own id, so a reused row skips
        // findViewById. Android requires such tag keys to be resource ids, which these are. A slot
        // missing from the layout caches null and is simply looked up again on the next bind.
        View position = (View) convertView.getTag(positionEnum.positionId);
        if (position == null) {
            position = convertView.findViewById(positionEnum.positionId);
            convertView.setTag(positionEnum.positionId, position);
        }

        if (position != null) {
            // Visibility is set both ways on every bind because a reused row may still carry the
            // previous item's state. Any slot that is not a TextView is cast to ImageView.
            if (item.isVisible(positionEnum)) {
                position.setVisibility(View.VISIBLE);
                if (position instanceof TextView) {
                    item.onTextFill((TextView) position, positionEnum);
                } else {
                    item.onImageFill((ImageView) position, positionEnum);
                }
            } else {
                position.setVisibility(View.GONE);
            }
        }
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public Object getItem(int position) {
        return itemsList.get(position);
    }

    @Override public int getCount() {
        return itemsList.size();
    }

    /**
     * Callbacks for items that fill their own row. isVisible decides per slot whether it is shown,
     * and only visible slots receive onTextFill or onImageFill, chosen by whether the slot view is
     * a TextView.
     */
    public interface SpidsterMultipleOutputsSpinnerItem {
        // Methods to overwrite
        void onTextFill(TextView view, Position position);

        void onImageFill(ImageView view, Position position);

        boolean isVisible(Position position);
    }

}
