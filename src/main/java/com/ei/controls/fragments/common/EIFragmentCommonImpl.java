package com.ei.controls.fragments.common;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;

import com.ei.controls.activities.EIActivity;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.fragments.templates.listener.EIFragmentFilterListener;
import com.ei.menu.EIFragmentFilter;
import com.ei.menu.item.EISubmenuItem;

import java.util.ArrayList;

/**
 * Common Fragment behaviour: Action Bar menu and filter.
 */
public class EIFragmentCommonImpl implements EIFragmentCommonInterface {

    /**
     * Callback when the Action bar Filter is selected.
     */
    private EIFragmentFilterListener filterListener;

    /**
     * Filter for this Fragment.
     */
    private EIFragmentFilter filter;

    /**
     * onCreateOptionsMenu casts this to EIFragment, so it must be one there.
     */
    private final Fragment fragment;

    public EIFragmentCommonImpl(final Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * @return a EIFragmentFilterListener, or null
     */
    public EIFragmentFilterListener getFilterListener() {
        return this.filterListener;
    }

    @Override
    public EIActivity getEIActivity() {
        // Null while the fragment is not attached to an activity.
        return (EIActivity) fragment.getActivity();
    }

    /* *******************************************************************
     * ACTION BAR
     * *******************************************************************/

    /**
     * Construct Action Bar Menu.
     * @param menu is the menu to complete.
     * @param inflater is the helper to inflate XML.
     */
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // inflate layout.
        int menuId = ((EIFragment)this.fragment).getActionBarMenuId();
        if (menuId != EIActivity.NO_MENU) {
            inflater.inflate(menuId, menu);
        }

        // remove duplicate items
        final ArrayList<Integer> menuIds = new ArrayList<Integer>();
        // Ids are collected first because removing items while indexing the menu would shift the
        // positions. One removal per extra occurrence leaves a single item for each id.
        final ArrayList<Integer> menuIdsToRemove = new ArrayList<Integer>();
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            final int id = item.getItemId();
            if (menuIds.contains(id)) {
                menuIdsToRemove.add(id);
            } else {
                menuIds.add(id);
            }
        }
        for (Integer id : menuIdsToRemove) {
            menu.removeItem(id);
        }

        // if a filter is set: add a filter submenu.
        if (filter != null) {
            // Order 1. A null title becomes "" and the text is then not shown in the action bar.
            SubMenu subMenu = menu.addSubMenu(Menu.NONE, Menu.NONE, 1, filter.getTitle() == null ? "" : filter.getTitle());
            if(filter.getTitle() != null) {
                subMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
            else {
                subMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }


            int i = 0;
            for(EISubmenuItem submenuitem : filter.getSubmenuItems()) {
                // Submenu item ids are the positions 0..n-1 of getSubmenuItems().
                // onOptionsItemSelected relies on this.
                subMenu.addSubMenu(Menu.NONE, i, Menu.NONE, submenuitem.getTitle());
                i++;
            }
            // -1 means no icon.
            if (filter.getIconResId() != -1) {
                subMenu.getItem().setIcon(filter.getIconResId());
            }
        }
    }

    /**
     * Menu item from Action Bar has been selected.
     * @param item is the selected item.
     * @return true if item was consumed here.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // if no filter is set: drop.
        if (this.filter != null) {
            // Verify filter and item id.
            int i = 0;
            for(EISubmenuItem submenuitem : filter.getSubmenuItems()) {
                // Both position and title must match, so an unrelated menu item whose id equals a
                // position is not taken.
                if (item.getItemId() == i && item.getTitle().equals(submenuitem.getTitle())) {
                    // notify callback to proceed this action.
                    final EIFragmentFilterListener delegate = this.getFilterListener();
                    if (delegate != null) {
                        delegate.filterWasSelected(submenuitem);
                    }
                    // Consumed even when no listener is set.
                    return true;
                }
                i++;
            }

        }
        return false;
    }

    /**
     * @return id the id of the menu to display
     */
    @Override
    public int getActionBarMenuId() {
        return EIActivity.NO_MENU;
    }

    /**
     * @return true to specify that this Fragment will add items to the Action Bar.
     */
    @Override
    public boolean willContributeToActionBar() {
        return true;
    }

    /**
     * Construct GUI Filter and add it to Action Bar.
     */
    @Override
    public void addFilter(final String filterTitle, final int filterIconId, ArrayList<EISubmenuItem> items, boolean reuseExistingItems, EIFragmentFilterListener listener) {
        // Create filter
        if (this.filter == null) {
            // Title and icon are used only on the first call. Later calls change only the items.
            this.filter = new EIFragmentFilter(items, filterTitle, filterIconId);  
        }
        else {
            if (reuseExistingItems) {
                this.filter.addSubmenuItems(items);
            } else {
                this.filter.setSubmenuItems(items);
            }
        }

        // keep listener
        this.filterListener = listener;

        // invalidateOptionsMenu makes onCreateOptionsMenu run again with the new filter. It runs
        // on the UI thread so addFilter can be called from any thread. A detached fragment has no
        // menu to refresh.
        final Activity activity = this.fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rechecked because the fragment may detach before the runnable runs.
                if(fragment != null && fragment.getActivity() != null) {
                    fragment.getActivity().invalidateOptionsMenu();
                }
            }
        });
    }
}
