package com.ei.controls.fragments.templates;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ei.R;
import com.ei.adapters.EIRecyclerViewAdapter;
import com.ei.adapters.items.RecyclerItem;
import com.ei.controls.common.EICommonInterface;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.fragments.common.EIFragmentCommonInterface;
import com.ei.controls.fragments.templates.listener.EIRecyclerAdapterListener;
import com.ei.controls.fragments.templates.listener.EIRecyclerListener;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;
import com.ei.views.recycler.RecyclerViewType;

import java.util.ArrayList;

/**
 * This base fragment provides a {@link EIRecyclerViewAdapter}, which it uses with a {@link RecyclerView} to display the items managed by the adapter.
 * You must override {@link EIRecyclerFragmentTemplate#getCellView(int)} and {@link EIRecyclerFragmentTemplate#onItemClick(Object, EIRecyclerViewHolder, RecyclerItem)}.
 * <p>
 * To use this, your XML layout should include the RecyclerView, for example:
 * <p><pre>
 *     <android.support.v7.widget.RecyclerView
 *          android:id="@+id/recycler_view"
 *          android:layout_width="match_parent"
 *          android:layout_height="match_parent"/>
 * </pre>
 * <li>Override {@link EIRecyclerFragmentTemplate#getRecyclerLayout()} to use another layout than the default "R.layout.lisa_recycler_layout". This should contain a {@link RecyclerView} component.
 * <li>Override {@link EIRecyclerFragmentTemplate#getRecyclerViewId()} to use another id than the default "R.id.recycler_view";
 * <li>Override {@link EIRecyclerFragmentTemplate#getEmptyViewId()} to use this empty view when managing the list content
 * <li>Use {@link EIRecyclerFragmentTemplate#getRecyclerView()} to get a reference of the RecyclerView.
 * <li>Use {@link EIRecyclerFragmentTemplate#getRecyclerAdapter()} to get the adapter of the RecyclerView.
 * <li>Override {@link EIRecyclerFragmentTemplate#getLayoutManager()} to use another layout manager. By default a basic {@link LinearLayoutManager} is used
 * <li>Override {@link EIRecyclerFragmentTemplate#onItemClick(Object, EIRecyclerViewHolder, RecyclerItem)} to process the click on an item
 * <li>Override {@link EIRecyclerFragmentTemplate#getSectionSeparatorPolicy()} to have a different policy between items and sections
 */
public abstract class EIRecyclerFragmentTemplate extends EIFragment implements EICommonInterface, EIFragmentCommonInterface, EIRecyclerAdapterListener {

    /**
     * 0 is never a valid resource id, so it marks that no empty view is used.
     */
    public static final int NO_EMPTY_ID = 0;

    public enum SeparatorPolicy {
        /**
         * Display the separator after each item
         */
        ALWAYS,
        /**
         * Don't display any separator
         */
        NEVER,
        /**
         * Display the separator between two items if the first one is clickable
         */
        IF_CLICKABLE
    }

    protected EIRecyclerViewAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Both policies are read from their getters on the first separator update, then cached. Later
     * overrides of the getters are not seen.
     */
    private SeparatorPolicy defaultSeparatorPolicy;
    private SeparatorPolicy sectionSeparatorPolicy;
    /**
     * Records the number of section.
     */
    private int sectionCount = 0;
    private View emptyView;

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Use this to inflate the {@link RecyclerView}; by overriding this you provide the layout containing the {@link RecyclerView}
     *
     * @return a layout root item containing the {@link RecyclerView}
     */
    public int getRecyclerLayout() {
        return R.layout.lisa_recycler_layout;
    }

    /**
     * Gets the recycler view id.
     *
     * @return the recycler view id
     */
    protected int getRecyclerViewId() {
        return R.id.recycler_view;
    }

    @Override
    public View onCreateMainView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(getRecyclerLayout(), container, false);
        recyclerView = (RecyclerView) v.findViewById(getRecyclerViewId());
        recyclerView.setLayoutManager(getLayoutManager());
        // The adapter is created once and cached, so the same instance is reused when the view is
        // recreated.
        final EIRecyclerViewAdapter adapter = getRecyclerAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                getRecyclerAdapter().onScrolled(recyclerView, dx, dy);
            }
        });

        onAdapterSet();
        // The empty view is looked up only for a non-zero id. It is updated at once so it matches
        // items added before the view existed.
        if(getEmptyViewId() != NO_EMPTY_ID)
        {
        	emptyView = v.findViewById(getEmptyViewId());
        	updateEmptyView();
        }
        return v;
    }

	/**
	 * Override to provide an empty view.
	 * @return the id of the empty view.
	 */
	public int getEmptyViewId() {
		return NO_EMPTY_ID;
	}

    protected void onAdapterSet() {

    }

    /**
     * Override to use a custom adapter. By default uses a {@link EIRecyclerViewAdapter}.
     *
     * @return a custom adapter extended from RecyclerView.Adapter
     */
    public EIRecyclerViewAdapter getRecyclerAdapter() {
        if (adapter == null) {
            adapter = new EIRecyclerViewAdapter(this);
            // Stable ids must be set before the adapter is attached, because RecyclerView refuses
            // the change once observers are registered.
            adapter.setHasStableIds(hasStableIds());
        }
        return adapter;
    }

    /**
     * Override to use a custom layout manager. By default uses a {@link LinearLayoutManager}.
     *
     * @return a custom layout manager instance extended from RecyclerView.LayoutManager
     */
    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getEIResourcesContext());
    }

    @Override
    public EIRecyclerCellView getCellViewInternal(int viewType) {
        return getCellView(viewType);
    }

    @Override
    public void onItemClickInternal(Object representedObject, EIRecyclerViewHolder viewHolder, RecyclerItem item) {
        if(viewHolder.getItemViewType() == RecyclerViewType.VIEW_TYPE_LOADING_ERROR)
        {
            // A click on the pagination cell refreshes pagination before onItemClick runs.
            getRecyclerAdapter().refreshPagination();
        }
        onItemClick(representedObject, viewHolder, item);
    }

    /**
     * The section count is reset so the separator policy falls back to the default. The empty view
     * is updated even if clearing throws.
     */
    public void clearItems(){
        try{
            getRecyclerAdapter().clearItems();
            sectionCount = 0;
            updateSeparatorPolicy(null, null, null);
        }catch (Exception e){ }
        updateEmptyView();
    }

    public void replaceItems(ArrayList<RecyclerItem> items){
        replaceItems(items, true);
    }

    /**
     * Null items behave like clearItems. For a new list, the count is reset before its sections
     * are counted.
     */
    public void replaceItems(ArrayList<RecyclerItem> items, boolean notifyDataSetChanged){
        if(items == null){
            clearItems();
            sectionCount = 0;
        }
        else{
            try{
                getRecyclerAdapter().replaceItems(items, notifyDataSetChanged);
                sectionCount = 0;
                updateSeparatorPolicy(null, null, items);
            }catch (Exception e){ }
            updateEmptyView();
        }
    }

    /**
     * Sections in the appended items are added to the existing count.
     */
    public void addItems(ArrayList<RecyclerItem> items){
        try{
            getRecyclerAdapter().addItems(items);
            updateSeparatorPolicy(null, null, items);
        }catch (Exception e){ }
        updateEmptyView();
    }

    public void addItem(RecyclerItem item){
        try{
            getRecyclerAdapter().addItem(item);
            updateSeparatorPolicy(item, null, null);
        }catch (Exception e){ }
        updateEmptyView();
    }

    public void removeItem(RecyclerItem item) {
        try{
            getRecyclerAdapter().removeItem(item);
            updateSeparatorPolicy(null, item, null);
        }catch (Exception e){ }
        updateEmptyView();
    }
    
    /**
     * INVISIBLE rather than GONE, so each view keeps its layout space. This does nothing until
     * both the recycler and the empty view exist.
     */
    private void updateEmptyView()
    {
    	if(getEmptyViewId() != NO_EMPTY_ID && getRecyclerView() != null && emptyView != null)
        {
        	boolean empty = getRecyclerAdapter().getItemCount() == 0;
			recyclerView.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
			emptyView.setVisibility(empty ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void notifyDataSetChanged(){
        getRecyclerAdapter().notifyDataSetChanged();
    }
    
    /**
     * Read only once, when the adapter is first created.
     */
    public boolean hasStableIds() {
    	return false;
    }
    
    public long getIdForItem(RecyclerItem item) {
    	return RecyclerView.NO_ID;
    }

    public void setEIListListener(EIRecyclerListener listener) {
        getRecyclerAdapter().setListener(listener);
    }

    public void setPaginationOnErrorMode(String errorMessage) {
        getRecyclerAdapter().setPaginationOnErrorMode(errorMessage);
    }

    protected boolean drawFirstItemSeparatorIfSection(){
        return false;
    }

    /**
     * Only the first non-null argument is used, in the order newItem, removedItem, newItems. With
     * all null, the policy is reapplied for the current count. Replacing with 2 sections and 5
     * rows gives a count of 2, so the section policy applies.
     */
    private void updateSeparatorPolicy(RecyclerItem newItem, RecyclerItem removedItem, ArrayList<RecyclerItem> newItems){
        if(defaultSeparatorPolicy == null){
            defaultSeparatorPolicy = getDefaultSeparatorPolicy();
        }

        if(sectionSeparatorPolicy == null){
            sectionSeparatorPolicy = getSectionSeparatorPolicy();
        }

        SeparatorPolicy newPolicy = defaultSeparatorPolicy;

        if(newItem != null){
            if(newItem.getViewType() == RecyclerViewType.VIEW_TYPE_SECTION){
                sectionCount++;
            }
        }
        else if(removedItem != null){
            if(removedItem.getViewType() == RecyclerViewType.VIEW_TYPE_SECTION){
                sectionCount--;
            }
        }
        else if(newItems != null){
            for(RecyclerItem item : newItems){
                if(item.getViewType() == RecyclerViewType.VIEW_TYPE_SECTION){
                    sectionCount++;
                }
            }
        }

        if(sectionCount > 0){
            newPolicy = sectionSeparatorPolicy;
        }

        getRecyclerAdapter().applySeparatorPolicy(newPolicy, drawFirstItemSeparatorIfSection());
    }

    /**
     * Get's the separator policy for section cells. Default policy for section cells is {@link com.ei.controls.fragments.templates.EIRecyclerFragmentTemplate.SeparatorPolicy#NEVER}.
     *
     * @return the policy for section cells
     */
    public SeparatorPolicy getSectionSeparatorPolicy() {
        return SeparatorPolicy.NEVER;
    }

    /**
     * Gets the default separator policy for all cells. Default policy is {@link com.ei.controls.fragments.templates.EIRecyclerFragmentTemplate.SeparatorPolicy#ALWAYS}.
     *
     * @return the default separator policy
     */
    public SeparatorPolicy getDefaultSeparatorPolicy() {
        return SeparatorPolicy.ALWAYS;
    }

    /**
     * Override to provide the right {@link EIRecyclerCellView} for the requested viewType
     *
     * @param viewType one of the ITEM_VIEW_TYPE_* you used to define your cellViews.
     **/
    public abstract EIRecyclerCellView getCellView(int viewType);

    /**
     * Override to return the behaviour for an item click on any list cell view.
     *
     * @param representedObject The represented object The item {@link Object} that was linked to the cell that was clicked.
     * @param viewHolder        The {@link EIRecyclerViewHolder} of the cell that was clicked.
     */
    public abstract void onItemClick(Object representedObject, EIRecyclerViewHolder viewHolder,RecyclerItem item);
}
