/*
 * Shows the configured menu entries as a three-column grid and opens the link attached to a tapped
 * entry. The grid is filled once in onCreate, with one recycler item per entry, all of the same
 * cell type. Every cell is built as a grid menu item whatever its type. A tap on an entry reads
 * its "single_extra" extra, wraps it as a relative link and passes it to the link handler with
 * this fragment and its root view.
 */
package com.ei.smm.controls.fragments.menu;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ei.adapters.items.RecyclerItem;
import com.ei.bo.EIMenuEntry;
import com.ei.smm.R;
import com.ei.smm.configuration.MenuConfiguration;
import com.ei.smm.controls.fragments.template.SMMListFragmentTemplate;
import com.ei.smm.views.grid.SMMGridMenuItem;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;

import java.io.Serializable;
import java.util.ArrayList;

public class SMMMenuGridFragment extends SMMListFragmentTemplate {

    private static final int COLUMN_COUNT = 3;
    private static final int MENU_CELL_TYPE = 1;

    @Override
    public int getRecyclerLayout() {
        return R.layout.material_menu_view_layout;
    }

    @Override
    public int getErrorReloadLayoutId() {
        return 0;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        // The span count is COLUMN_COUNT, so entries wrap into rows of three: seven entries give
        // rows of 3, 3 and 1.
        return new GridLayoutManager(getEIResourcesContext(), COLUMN_COUNT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fillGrid();
    }

    protected void fillGrid() {
        ArrayList<RecyclerItem> items = new ArrayList<>();

        // The configuration list is read again on each pass; an empty list replaces the content
        // with an empty item list.
        for (int elem = 0; elem < MenuConfiguration.getMenuEntries().size(); ++elem) {
            items.add(new RecyclerItem(MENU_CELL_TYPE, MenuConfiguration.getMenuEntries().get(elem), true));
        }
        replaceItems(items);
    }

    @Override
    public void onItemClick(Object object, EIRecyclerViewHolder vh, RecyclerItem item) {
        if (object instanceof EIMenuEntry) {

            // Only a String extra is followed, so a missing key or a value of another type makes
            // the tap do nothing.
            Serializable linkUrl = ((EIMenuEntry) object).getExtras().get("single_extra");

            if (linkUrl instanceof String) {
                SpidLink spidLink = new SpidLink(((String) linkUrl), SpidLink.SpidLinkType.RELATIVE);
                SpidUtils.handleLinkClick(spidLink, null, this, getView());
            }
        }
    }

    @Override
    public EIRecyclerCellView getCellView(int indiceType) {
        return new SMMGridMenuItem(getEIResourcesContext());
    }
}
