/*
 * Drives a tab pager from a list of TabItems. The inner provider supplies the count and titles and
 * builds each fragment from its class name and arguments, while getItem keeps the built fragment
 * on its TabItem. Adding or clearing tabs goes through notifyDataSetChanged, which drops every
 * kept fragment and then has the base class recreate every page.
 */
package com.ei.adapters.tabs;

import android.support.v4.app.Fragment;

import com.ei.adapters.EIPagerAdapter;
import com.ei.adapters.items.TabItem;
import com.ei.controls.activities.EIActivity;

import java.util.ArrayList;

public class EITabsActivityAdapter extends EIPagerAdapter {

    protected final ArrayList<TabItem> tabs = new ArrayList<>();
	protected final EIActivity activity;

    public EITabsActivityAdapter(EIActivity activityParam) {
        super(activityParam.getSupportFragmentManager());
        activity = activityParam;
        setPagerProvider(new EITabsActivityProvider());
    }

    /**
     * Returns the live list; changing it directly sends no change notification to the pager.
     */
    public ArrayList<TabItem> getTabs() {
        return tabs;
    }

    public void addTab(TabItem tab) {
        tabs.add(tab);
        notifyDataSetChanged();
    }

    public void removeAllTabs() {
        tabs.clear();
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        TabItem tabItem = tabs.get(position);
        // super.getItem both asks the provider for a new fragment and records its position for
        // getItemPosition.
        if (tabItem.getFragment() == null)
            tabItem.setFragment(super.getItem(position));
        return tabItem.getFragment();
    }

    @Override
    public void notifyDataSetChanged() {
        // Cleared first so that pages recreated after the base notification get new fragments
        // instead of the old instances.
        for (TabItem tab : getTabs()) {
            tab.setFragment(null);
        }
        super.notifyDataSetChanged();
    }

    private class EITabsActivityProvider implements EIPagerProvider {

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Fragment getFragment(int index) {
            return Fragment.instantiate(activity, tabs.get(index).getClassName(), tabs.get(index).getFragmentArguments());
        }

        @Override
        public String getTitle(int index) {
            return getTabs().get(index).getTabTitle();
        }
    }

}
