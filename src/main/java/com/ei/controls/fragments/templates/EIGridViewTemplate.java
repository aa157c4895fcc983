package com.ei.controls.fragments.templates;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.ei.R;
import com.ei.adapters.EIListAdapter;
import com.ei.adapters.EIListAdapterInterface;
import com.ei.adapters.items.EIListItem;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.fragments.templates.listener.EIListListener;

import java.util.ArrayList;

/**
 * Default Fragment to display a GridView.
 */
public abstract class EIGridViewTemplate extends EIFragment
    implements EIListAdapterInterface, AdapterView.OnItemClickListener {

    /** GridView attached to the layout. */
    private android.widget.GridView gridView;
    private ImageView imgView;
    /**
     * Created lazily by getGridAdapter; never read directly.
     */
    private EIListAdapter adapter;

    /**
     * Return the layout associated to this list
     * Override it if you want to change the default layout
     * @return The resource id of the layout of the GridView
     */
    public int getGridLayout() {
        return R.layout.lisa_grid_layout;
    }

    /**
     * @return the GridView for this Fragment.
     */
    public android.widget.GridView getGridView() {
        return this.gridView;
    }

    public ImageView getImgView() {
        return this.imgView;
    }

    /**
     * @return the EIListAdapter for this Fragment.
     */
    public EIListAdapter getGridAdapter() {
        // getItems() is called only once, on first access. Later changes go through addItems,
        // replaceItems and the like.
        if (this.adapter == null) {
            this.adapter = new EIListAdapter(this.getItems(), this);
            this.onItemsSet(this.adapter.getItems());
        }
        return this.adapter;
    }


    /**
     * Override this method to return your list items.
     * @return an ArrayList of EIListItem. Subclass can use a sublass of {@link EIListItem}.
     */
    public ArrayList<? extends EIListItem> getItems() {
        // The default grid is empty.
        return new ArrayList<EIListItem>();
    }

    /**
     * Add items to current ListAdapter
     * @param items the items to add to the current list
     */
    public void addItems(ArrayList<EIListItem> items)
    {
        // Any exception from the adapter or from onItemsSet is swallowed. A failed update is
        // silent and onItemsSet may not run.
        try {
            EIListAdapter adapter = getGridAdapter();
            adapter.addItems(items);
            // onItemsSet receives the adapter's full list after each change, not only the added
            // items.
            onItemsSet(getGridAdapter().getItems());
        } catch (Exception ignored) {}
    }

    /**
     * Clear the current ListAdapter
     */
    public void clearItems()
    {
        try {
            EIListAdapter adapter = getGridAdapter();
            adapter.clearItems();
            onItemsSet(getGridAdapter().getItems());
        } catch (Exception ignored) {}
    }

    /**
     * Add an EIListItem to the current collection
     * @param item the item to add
     */
    public void addItem(EIListItem item)
    {
        try {
            EIListAdapter adapter = getGridAdapter();
            adapter.addItem(item);
            onItemsSet(getGridAdapter().getItems());
        } catch (Exception ignored) {}
    }

    /**
     * Remove an EIListItem from the current collection
     * @param item the item to remove
     */
    public void removeItem(EIListItem item)
    {
        try {
            EIListAdapter adapter = getGridAdapter();
            adapter.removeItem(item);
            onItemsSet(getGridAdapter().getItems());
        } catch (Exception ignored) {}
    }

    /**
     * Replace all items with new items
     * @param items the items to add to the collection
     */
    public void replaceItems(ArrayList<EIListItem> items)
    {
        try {
            EIListAdapter adapter = getGridAdapter();
            adapter.setItems(items);
            onItemsSet(getGridAdapter().getItems());
        } catch (Exception ignored) {}
    }

    /**
     * Notify data set changed for the current list adapter
     */
    public void notifyDataSetChanged()
    {
        getGridAdapter().notifyDataSetChanged();
    }

    public void setPaginationOnErrorMode(String message)
    {
        getGridAdapter().setPaginationOnErrorMode(message);
        // Refreshes the grid so the pagination change shows.
        getGridAdapter().notifyDataSetChanged();
    }

    public void restorePagination()
    {
        getGridAdapter().restorePagination();
        getGridAdapter().notifyDataSetChanged();
    }

    /**
     * Set a delegate for the current list.
     *
     * @param listener the listener to set for the current list adapter
     */
    public void setEIListListener(final EIListListener listener)
    {
        getGridAdapter().setListener(listener);
    }

    /**
     * Called when items have been set for the GridView
     * @param items the newly set items
     */
    protected void onItemsSet(final ArrayList<EIListItem> items)
    {
    }

    /**
     * Method called when an Item is selected.
     * {@link android.widget.AdapterView.OnItemClickListener}
     *
     * @param selectedObject is the represented object carried for this row
     */
    public abstract void itemWasSelected(final Object selectedObject);

    /**
     * This sets a listener to track scroll activities
     * @param onScrollListener an absListView.OnScrollListener listener
     */
     public boolean setOnScrollListener(final AbsListView.OnScrollListener onScrollListener) {
         boolean result = false;
         // getGridAdapter creates the adapter when needed, so this check always passes and true is
         // returned.
         if (getGridAdapter() != null) {
             getGridAdapter().setOnScrollListener(onScrollListener);
             result = true;
         }
         return result;
     }

     /* *******************************************************************
     * UI
     * *******************************************************************/
    /**
     * Inflate xml layout and instantiate GridView.
     * @param inflater is the inflater to inflate XML and construct UI.
     * @param container is the container of this Fragment.
     */
    @Override
    public View onCreateMainView(final LayoutInflater inflater, final ViewGroup container) {

        // Inflate from XML
        final View rootView = inflater.inflate(this.getGridLayout(), container, false);

        // Get image view
        this.imgView = (ImageView) rootView.findViewById(R.id.main_IV);

        // Get grid view
        this.gridView = (android.widget.GridView) rootView.findViewById(R.id.main_GV);
        // May be the first adapter access, and so the point where getItems() is called.
        this.gridView.setAdapter(this.getGridAdapter());
        this.gridView.setOnItemClickListener(this);
        // The adapter itself takes the grid's scroll events. AbsListView keeps one scroll
        // listener, so other listeners go through setOnScrollListener on the adapter, not on the
        // grid.
        this.gridView.setOnScrollListener(this.getGridAdapter());

        return rootView;
    }

    /**
     * Defaults: no filter class, no sticky header, no disclosure icon and no sticky sections.
     */
    @Override
    public Class<?> getFilterClass() {
        return null;
    }

    @Override
    public View getStickyHeaderView() {

        return null;
    }

    @Override
    public void setStickyHeaderView(final View stickyHeaderView) {

    }

    @Override
    public void setStickyHeaderViewOffset(int position) { }

    @Override
    public Drawable getDisclosureIcon()
    {
        return null;
    }

    @Override
    public boolean useStickySections() {
        return false;
    }

    /* *******************************************************************
     * AdapterView.OnItemClickListener implementation
     * *******************************************************************/

    @Override
    public void onItemClick(final AdapterView<?> adapter, final View view, final int index, final long id) {

        // Every adapter item must be an EIListItem. Only its represented object is passed on.
        final EIListItem listItem = (EIListItem) adapter.getItemAtPosition(index);
        this.itemWasSelected(listItem.getRepresentedObject());
    }
}
