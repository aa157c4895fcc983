/*
 * Builds the burger menu as a recycler list with a header row holding the stored user info,
 * followed by one row per configured menu entry. The list is rebuilt on every resume. A click on
 * an entry reads its "single_extra" value: a string is turned into a native or relative link and
 * handed to SpidUtils, and any other value makes the entry fire its own intent.
 */
package com.ei.selfcare.controls.fragments;

import android.os.Bundle;
import android.view.View;

import com.ei.adapters.items.RecyclerItem;
import com.ei.bo.EIMenuEntry;
import com.ei.selfcare.configuration.SelfcareMenuConfiguration;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.views.SelfcareBurgerHeader;
import com.ei.selfcare.views.SelfcareMenuCell;
import com.ei.smm.controls.fragments.template.SMMListFragmentTemplate;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;
import com.ei.webservice.WebService;

import java.io.Serializable;
import java.util.ArrayList;

public class SelfcareBurgerMenuFragment extends SMMListFragmentTemplate
{

    /**
     * Three view-type ids set by fillList and mapped back to cell views by getCellView.
     */
    private static final int MENU_CELL_TYPE = -5501;
    private static final int NO_ICON_MENU_CELL_TYPE = -5502;
    private static final int HEADER_CELL_TYPE = -5503;

    @Override
    public void onResume()
    {
        super.onResume();
        // Rebuilding here makes the header and entries reflect the current preferences and menu
        // configuration each time the fragment comes back.
        fillList();
    }

    @Override
    public void onViewCreatedWithCache(View view, Bundle savedInstanceState)
    {
        super.onViewCreatedWithCache(view, savedInstanceState);
    }

    protected void fillList()
    {
        ArrayList<RecyclerItem> autolistItems = new ArrayList<RecyclerItem>();

        RecyclerItem headerCell = new RecyclerItem(HEADER_CELL_TYPE, SelfcarePreferences.getUserInfo(), false);

        autolistItems.add(headerCell);

        ArrayList<? extends EIMenuEntry> menuEntries = SelfcareMenuConfiguration.getMenuEntries();

        for (EIMenuEntry entry : menuEntries)
        {
            // Entries without an icon get NO_ICON_MENU_CELL_TYPE. Both types map to
            // SelfcareMenuCell, so only the view type differs.
            autolistItems.add(new RecyclerItem((entry.getIcon() == null)?NO_ICON_MENU_CELL_TYPE:MENU_CELL_TYPE,entry, true));
        }

        replaceItems(autolistItems);
    }

    @Override
    public void onItemClick(Object representedObject, EIRecyclerViewHolder item, RecyclerItem parentEIItem)
    {
        // Other represented objects, such as the header's user info, are ignored on click.
        if (representedObject instanceof EIMenuEntry)
        {
            EIMenuEntry entry = (EIMenuEntry) representedObject;
            Serializable extra = entry.getExtras().get("single_extra");
            if (extra instanceof String)
            {
                String url = (String)extra;
                if (url.startsWith("native://"))
                {
                    // if it starts with "native://", send the url without this "header".
                    SpidLink link = new SpidLink(url.substring("native://".length()), SpidLink.SpidLinkType.NATIVE);
                    SpidUtils.handleLinkClick(link, null, this, getView());
                }
                else
                {
                    SpidLink link = new SpidLink(url, SpidLink.SpidLinkType.RELATIVE);

                    link.setMethod(WebService.HTTP_METHOD.GET);

                    SpidUtils.handleLinkClick(link, null, this, getView());
                }
            }
            else
            {
                // call the intent
                if (getActivity() != null)
                {
                    // Fired only while the fragment is attached to an activity.
                    entry.fireIntent(getActivity());
                }
            }
        }
    }

    @Override
    public EIRecyclerCellView getCellView(int recyclerViewType)
    {
        EIRecyclerCellView result;

        switch (recyclerViewType)
        {
            case MENU_CELL_TYPE:
            case NO_ICON_MENU_CELL_TYPE:
                result = new SelfcareMenuCell(getEIResourcesContext());
                break;
            case HEADER_CELL_TYPE:
                result = new SelfcareBurgerHeader(getEIResourcesContext());
                break;
            default:
                // Unknown types fall back to the template's cell views.
                result = super.getCellView(recyclerViewType);
                break;
        }

        return result;
    }
}
