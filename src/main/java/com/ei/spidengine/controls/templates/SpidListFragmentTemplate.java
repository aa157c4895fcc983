/*
 * Base for list fragments that turn a SpidView into RecyclerView rows when willDisplayASpidView()
 * is true, and otherwise keep the superclass behaviour. fillList flattens each section into its
 * header followed by its items, wrapping each in a SpidListItem tagged with an integer view type.
 * Two maps tie view types to layout names: recycleTemplateMapping goes from recycling key to type
 * while rows are built, and recycleTypeMapping goes from type to layout when getCellView creates
 * cells. Types whose items report visibility awareness are recorded so that their cells use
 * SpidGonePositionTableListView. Clicks are forwarded to SpidUtils with the row's SpidItem.
 */
package com.ei.spidengine.controls.templates;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ei.adapters.items.RecyclerItem;
import com.ei.controls.fragments.templates.EIRecyclerFragmentTemplate;
import com.ei.detail.EIDetailElement;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.page.section.SpidSection;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommon;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommonInterface;
import com.ei.spidengine.controls.templates.common.SpidInheritanceInterface;
import com.ei.spidengine.controls.templates.common.SpidMainLinkInterface;
import com.ei.spidengine.list.SpidListItem;
import com.ei.spidengine.utils.SpidPerformanceWatcher;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.spidengine.views.SpidGonePositionTableListView;
import com.ei.spidengine.views.SpidTableListView;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.common.SpidWebServiceInterface;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;
import com.ei.views.recycler.RecyclerViewType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public abstract class SpidListFragmentTemplate extends EIRecyclerFragmentTemplate implements SpidWebServiceListener,
        SpidFragmentCommonInterface, SpidInheritanceInterface, SpidMainLinkInterface
{

    /**
     * Added to the layout name of clickable items, so clickable and non-clickable rows with the
     * same layout get separate view types.
     */
    private static final String TYPE_CLICKABLE_SUFFIX = "_spid_technical_clickable";

    /**
     * Recycling key (layout plus optional clickable suffix) to view type; used to reuse a type for
     * the same key.
     */
    private HashMap<String, Integer> recycleTemplateMapping;
    /**
     * View type to plain layout name, without the suffix; getCellView reads it to inflate cells.
     */
    private HashMap<Integer, String> recycleTypeMapping;

    /**
     * Incremented before use, so item types start at 1 and stay positive. They never collide with
     * the header type VIEW_TYPE_SECTION.
     */
    private int currentLastViewType = 0;

    private SpidView spidView;

    /**
     * Once an item of a type is visibility-aware, every cell of that type is built with
     * SpidGonePositionTableListView.
     */
    private HashSet<Integer> visibilityAwareTypes = new HashSet<Integer>();

    @Override
    public int getRecyclerLayout()
    {
        // The layout comes from the SpidView's template when one is displayed.
        return willDisplayASpidView() ? SpidUtils.retrieveTemplateFromSpidView(getSpidView()) : super.getRecyclerLayout();
    }

    private SpidView getSpidView()
    {
        if (!willDisplayASpidView())
        {
            return null;
        }

        // Arguments are read only while the cache is empty; a missing extra leaves it null and is
        // looked up again next call.
        if (spidView == null && getArguments() != null && getArguments().getSerializable(SpidActivity.SPID_VIEW_EXTRA) != null)
        {
            spidView = (SpidView) getArguments().getSerializable(SpidActivity.SPID_VIEW_EXTRA);
        }

        return spidView;
    }

    @Override
    public boolean isDataAvailable()
    {
        return !willDisplayASpidView() || getSpidView() != null;
    }

    @Override
    public void onCreateWithCache(Bundle savedInstanceState)
    {
        super.onCreateWithCache(savedInstanceState);
        if (willDisplayASpidView())
        {
            // getSpidView must be non-null here, because its uuid is read on the next line without
            // a check.
            SpidFragmentCommon.processSpidView(this, getSpidView());
            SpidPerformanceWatcher.resetTimestamp(getSpidView().getUuid());
        }
    }

    @Override
    public View onCreateMainViewWithCache(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View spidFragmentView = super.onCreateMainViewWithCache(inflater, container, savedInstanceState);

        if (willDisplayASpidView())
        {
            // fillList runs after super has created the view, and replaces the adapter items
            // before the common view parts are added.
            fillList();
            SpidFragmentCommon.addCommonViewParts(this, spidFragmentView, getSpidView());
            SpidPerformanceWatcher.logPerformance("create fragment view for " + getSpidView().getTitle() + " " + getSpidView(), getSpidView().getUuid());
        }
        return spidFragmentView;
    }

    @Override
    public EIRecyclerCellView getCellView(int recyclerViewType)
    {
        // Example: if type 2 was marked visibility-aware and maps to layout "row", its cells use
        // the gone-position view with that layout; otherwise a SpidTableListView is used.
        boolean isVisibilityAware = visibilityAwareTypes.contains(recyclerViewType);

        return isVisibilityAware ?
                new SpidGonePositionTableListView(getEIResourcesContext(), this, SpidUtils.retrieveTemplateFromSpidView(recycleTypeMapping.get(recyclerViewType))) :
                new SpidTableListView(getEIResourcesContext(), this, SpidUtils.retrieveTemplateFromSpidView(recycleTypeMapping.get(recyclerViewType)));
    }

    @Override
    public void onItemClick(Object representedObject, EIRecyclerViewHolder viewHolder, RecyclerItem item)
    {
        if (willDisplayASpidView())
        {
            // The represented object is cast to SpidItem, so every row built by fillList carries
            // its SpidItem.
            SpidUtils.handleItemClick((SpidItem) representedObject, this, viewHolder.getCellView());
        }
    }

    @Override
    protected int getErrorReloadLayoutId()
    {
        return 0;
    }

    /**
     * No empty view is used when a Spid View is displayed.
     */
    @Override
    public int getEmptyViewId()
    {
        // Returning 0 means no empty view is shown for a Spid list.
        return willDisplayASpidView() ? 0 : super.getEmptyViewId();
    }

    private void fillList()
    {
        // Both maps are rebuilt on each fill, but currentLastViewType is not reset, so new type
        // numbers keep rising across fills.
        recycleTemplateMapping = new HashMap<String, Integer>();
        recycleTypeMapping = new HashMap<Integer, String>();

        ArrayList<RecyclerItem> items = new ArrayList<RecyclerItem>();

        if (getSpidView().getSections() != null)
        {
            for (SpidSection section : getSpidView().getSections())
            {
                // Add Section header
                if (section.getSectionHeaderItem() != null)
                {
                    // Section headers share type VIEW_TYPE_SECTION, which maps to the layout of the first
                    // header. A header with another layout gets a type of its own, as an item does.
                    int headerType = RecyclerViewType.VIEW_TYPE_SECTION;
                    // Example: headers with layouts "h", "h", "g" give types SECTION, SECTION,
                    // then a new type from getTypeForTemplate, since "g" differs from the layout
                    // already mapped to SECTION.
                    if (recycleTypeMapping.containsKey(RecyclerViewType.VIEW_TYPE_SECTION) && !recycleTypeMapping.get(RecyclerViewType.VIEW_TYPE_SECTION).equals(section.getSectionHeaderItem().getLayout()))
                    {
                        headerType = getTypeForTemplate(section.getSectionHeaderItem());
                    }
                    else
                    {
                        // The first header layout, and any later header with the same layout,
                        // keeps the shared section type.
                        recycleTemplateMapping.put(section.getSectionHeaderItem().getLayout(), RecyclerViewType.VIEW_TYPE_SECTION);
                        recycleTypeMapping.put(RecyclerViewType.VIEW_TYPE_SECTION, section.getSectionHeaderItem().getLayout());
                    }
                    SpidListItem item = new SpidListItem(headerType, section.getSectionHeaderItem());
                    if (item.isVisibilityAware())
                    {
                        visibilityAwareTypes.add(headerType);
                    }
                    items.add(item);
                }

                for (SpidItem item : section.getItems())
                {
                    addSpidItem(item, items);
                }
            }
            // The adapter content is replaced once, after all sections are built; with null
            // sections the items stay as they were.
            replaceItems(items);

        }
    }

    private void addSpidItem(SpidItem spidItem, ArrayList<RecyclerItem> items)
    {
        // The item's type is looked up or created from its recycling key before the row is
        // wrapped.
        Integer type = getTypeForTemplate(spidItem);
        SpidListItem item = new SpidListItem(type, spidItem);
        if (item.isVisibilityAware())
        {
            visibilityAwareTypes.add(type);
        }
        items.add(item);
    }

    /**
     * Example with an empty map: layouts "row", clickable "row", "row" give keys "row",
     * "row_spid_technical_clickable", "row" and types 1, 2, 1; both types map back to layout
     * "row".
     */
    private Integer getTypeForTemplate(SpidItem item)
    {
        String template = getRecyclingType(item);
        Integer type = recycleTemplateMapping.get(template);

        if (type == null)
        {
            // Incrementing before use keeps new types at 1 and above.
            currentLastViewType++;
            type = currentLastViewType;
            recycleTemplateMapping.put(template, currentLastViewType);
            recycleTypeMapping.put(currentLastViewType, item.getLayout());
        }

        return type;
    }

    private String getRecyclingType(SpidItem spidItem)
    {
        return spidItem.getLayout() + (spidItem.isClickable() ? TYPE_CLICKABLE_SUFFIX : "");
    }

    @Override
    public void onDetailElementAdded(SpidItem spidItem, EIDetailElement element)
    {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        if (willDisplayASpidView())
        {
            SpidFragmentCommon.onCreateOptionsMenu(menu, this, getSpidView());
        }
    }

    @Override
    public boolean drawDividers()
    {
        // List rows get dividers between items and after the very last item, but not after the
        // last item of each section.
        return true;
    }

    @Override
    public boolean drawDividerForLastItemInSection()
    {
        return false;
    }

    public boolean drawDividerForLastItem()
    {
        return true;
    }

    @Override
    public void onSpidServiceResponse(SpidResponse spidResponse, SpidWebServiceInterface service)
    {
        // The response opens a new SpidActivity, passing along the view that started the service
        // call.
        SpidActivity.startWithSpidResponse(spidResponse, this, service.getCallingView());
    }

}
