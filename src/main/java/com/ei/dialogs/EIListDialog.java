package com.ei.dialogs;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ei.EIApplication;
import com.ei.R;
import com.ei.adapters.EIRecyclerViewAdapter;
import com.ei.adapters.items.RecyclerItem;
import com.ei.controls.fragments.templates.listener.EIRecyclerAdapterListener;
import com.ei.dialogs.listener.EIListDialogListener;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;

import java.util.ArrayList;

/**
 * An EIDialog that shows a list in a dialog with {@link RecyclerItem}
 * Use this to display a picker dialog containing a list of items
 */
public class EIListDialog extends EIDialog implements EIRecyclerAdapterListener {
    private ArrayList<RecyclerItem> listItems;

    /**
     * Returns the list of {@link RecyclerItem} to display in the list the dialog is showing.
     * @return the list of {@link RecyclerItem}
     */
    public ArrayList<RecyclerItem> getListItems() {
        return listItems;
    }

    /**
     * Allows to set the list of {@link RecyclerItem} to be displayed in the list the dialog is showing.
     * @param listItems the list of {@link RecyclerItem}
     */
    public void setListItems(ArrayList<RecyclerItem> listItems) {
        this.listItems=listItems;
    }

    /**
     * Creates a new instance of the dialog configured with the given parameters.
     * @param title the title of the dialog
     * @param message the message of the dialog
     * @param listItems the list of items to be displayed in the dialog
     * @param layoutId the layout Id of the dialog to be inflated
     * @param dialogListener the dialogListener to be used for the displayed dialog.
     * @return the configured dialog
     */
    public static EIListDialog newInstance(CharSequence title, CharSequence message, ArrayList<RecyclerItem> listItems, int layoutId, EIListDialogListener dialogListener) {
        EIListDialog frag = new EIListDialog();
        frag.setTitle(title);
        frag.setMessage(message);
        frag.setLayoutId(layoutId);
        frag.setDialogListener(dialogListener);
        frag.setListItems(listItems);
        return frag;
    }

    /**
     * Override this to set another recycler view ID for your list
     * <br> This <code>int</code> must be the same as the one in the xml layout id for your list in your dialog file.
     *
     * @return the id of the recyclerView displayed in the list dialog see {@link RecyclerView}.
     */
    protected int getRecyclerViewId() {
        // This id must match the RecyclerView id in the dialog's layout, or the lookup below
        // returns null.
        return R.id.recycler_view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null)
            this.restoreInstanceState(savedInstanceState);
        ViewGroup layout = (ViewGroup)inflater.inflate(this.layoutId, container);
        // The title and message views are only looked up when their text is set, so a layout may
        // leave them out in that case.
        if (title != null)
            ((TextView)layout.findViewById(R.id.title)).setText(title);
        if (message != null)
            ((TextView)layout.findViewById(R.id.message)).setText(message);
        RecyclerView listView = (RecyclerView)layout.findViewById(this.getRecyclerViewId());
        // The layout manager is built from the application resources context, not from the
        // dialog's activity.
        listView.setLayoutManager(new LinearLayoutManager(EIApplication.getResourcesContext()));
        EIRecyclerViewAdapter adapter = new EIRecyclerViewAdapter(this);
        listView.setAdapter(adapter);
        adapter.replaceItems(this.getListItems(), true);
        addDummyView((ViewGroup)layout.findViewById(R.id.dialog_root));
        return layout;
    }

    private EIListDialogListener getListDialogListener() {
        // Unchecked cast. The listener must be an EIListDialogListener, or cell creation and item
        // clicks throw ClassCastException. newInstance guarantees this, but setDialogListener does
        // not.
        return ((EIListDialogListener)this.getDialogListener());
    }

    public EIRecyclerCellView getCellView(int viewType) {
        return this.getListDialogListener().getCellView(viewType);
    }

    @Override
    public EIRecyclerCellView getCellViewInternal(int viewType) {
        return this.getCellView(viewType);
    }

    @Override
    public void onItemClickInternal(Object representedObject, EIRecyclerViewHolder viewHolder, RecyclerItem item) {
        this.getListDialogListener().onItemClick(representedObject, viewHolder, item, this);
        // The listener runs before the dialog closes. Allowing state loss lets the dismissal go
        // through after the activity state has been saved.
        this.dismissAllowingStateLoss();
    }
}
