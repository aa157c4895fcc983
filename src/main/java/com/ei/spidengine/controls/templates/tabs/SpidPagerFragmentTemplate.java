package com.ei.spidengine.controls.templates.tabs;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.ei.controls.fragments.templates.EIPagerFragmentTemplate;
import com.ei.detail.EIDetailElement;
import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidNavigableContent;
import com.ei.spidengine.bo.page.SpidAnalytics;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.tabs.SpidTabView;
import com.ei.spidengine.bo.tabs.SpidTabs;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommon;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommonInterface;
import com.ei.spidengine.controls.templates.common.SpidInheritanceInterface;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.common.SpidWebServiceInterface;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.WebServiceException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment to handle a tabs action.
 */
public abstract class SpidPagerFragmentTemplate extends EIPagerFragmentTemplate implements SpidWebServiceListener, SpidFragmentCommonInterface,
        SpidInheritanceInterface, ViewPager.OnPageChangeListener {

    /**
     * Spid Tabs to display in viewpager.
     */
    private SpidTabs spidTabs;

    /**
     * Spid loading tab states.
     */
    public enum TabLoadingState {
        /**
         * A tab with no entry in loadingTabViews counts as IDLE. The entry is removed once the
         * tab's view has loaded.
         */
        IDLE, LOADING, ERROR
    }

    /**
     * Current tab views loading/error.
     */
    private HashMap<SpidTabView, TabLoadingState> loadingTabViews = new HashMap<SpidTabView, SpidPagerFragmentTemplate.TabLoadingState>();

    /**
     * Current tab views loaded.
     */
    private HashMap<SpidTabView, SpidView> loadedTabViews = new HashMap<SpidTabView, SpidView>();


    /**
     * Return List to display in viewpager.
     * @return
     */
    protected SpidTabs getSpidTabs() {
        if (spidTabs == null) {
            // Read from the arguments once and then cached.
            spidTabs = (SpidTabs) getArguments().getSerializable(SpidActivity.SPID_TABS_EXTRA);
        }
        return spidTabs;
    }

    /**
     * Return template from spid template conf.
     * @return
     */
    @Override
    protected int getLayoutId() {
        return willDisplayASpidView() ? SpidUtils.retrieveTemplateFromSpidTabs(getSpidTabs()) : super.getLayoutId();
    }

    /**
     * Data is available when no spid view is displayed or when the spid tabs are set.
     * @return
     */
    @Override
    public boolean isDataAvailable() {
        if (willDisplayASpidView()) {
            return getSpidTabs() != null;
        }
        return true;
    }

    /**
     * No default error template for tabs.
     * @return
     */
    @Override
    protected int getErrorReloadLayoutId() {
        // 0 means no error layout. A failed tab shows its error through its placeholder fragment
        // instead.
        return 0;
    }

    @Override
    protected void onPagerAdapterSet() {
        super.onPagerAdapterSet();

        // Registered here so that page changes send analytics through onPageSelected.
        getViewPager().addOnPageChangeListener(this);

        boolean selectedFound = false;

        // The loop does not stop at the first match. If several tabs are selected, the last one
        // becomes current.
        for (int i = 0; i < getSpidTabs().getTabViews().size(); i++) {
            final SpidTabView tabView = getSpidTabs().getTabViews().get(i);
            if (tabView.isSelected()) {
                selectedFound = true;
                // Setting the page already shown fires no page change, so its analytics are sent
                // here.
                if (getViewPager().getCurrentItem() == i) {
                    callAnalyticsOfPage(i);
                } else {
                    getViewPager().setCurrentItem(i);
                }
            }
        }
        // Call analytics of first page.
        if (!selectedFound) {
            // With no selected tab the pager stays on page 0, and its analytics are sent here.
            callAnalyticsOfPage(0);
        }
    }

    @Override
    public Drawable getViewPagerDrawableSeparator() {
        return null;
    }

    @Override
    public int getCount() {
        return getSpidTabs().getTabViews().size();
    }

    /**
     * Get fragment from tab resource (static or url).
     * @param position
     *            position of fragment
     * @return
     *         Fragment corresponding
     */
    @Override
    public Fragment getFragment(final int position) {
        // Each call checks the sources again. Once a load has stored the view in loadedTabViews,
        // the next call returns the real fragment instead of the placeholder.
        return getFragmentFromSource(getSpidTabs().getTabViews().get(position));
    }

    /**
     * Get fragment from tab resource (static or url).
     * @param tabView
     *            tab view to load
     * @return
     *         Fragment corresponding
     */
    private Fragment getFragmentFromSource(final SpidTabView tabView) {
        Fragment tabFragment = null;

        // View already available in the tab source or already loaded.
        if (tabView.getSource().getView() != null) {
            // A view carried by the tab source takes precedence over a loaded one.
            tabFragment = SpidFragmentCommon.instantiateSpidViewFragment(tabView.getSource().getView());
        } else if (loadedTabViews.get(tabView) != null) {
            tabFragment = SpidFragmentCommon.instantiateSpidViewFragment(loadedTabViews.get(tabView));
        } else {
            // loadSource runs before the placeholder arguments are built. The placeholder
            // therefore gets the state it just set: LOADING if a call started, ERROR if an earlier
            // call failed.
            loadSource(tabView);
            // Display a placeholder (may be a customized placeholder with a specific template).
            final Bundle placeholderArguments = new Bundle();
            placeholderArguments.putSerializable(SpidPlaceholderLoadingFragment.SPID_TAB_VIEW_EXTRA, tabView);
            placeholderArguments.putSerializable(SpidPlaceholderLoadingFragment.SPID_TAB_VIEW_LOADING_STATE, loadingTabViews.get(tabView));
            final Class<? extends SpidPlaceholderLoadingFragment> placeHolderLoadingClass = SpidApplication.getSpidApplication()
                                                                                                           .getSpidTabLoadingFragmentTemplateClass(tabView, placeholderArguments);
            tabFragment = Fragment.instantiate(SpidApplication.getResourcesContext(), placeHolderLoadingClass.getName(),
                                               placeholderArguments);
        }

        return tabFragment;
    }

    /**
     * Load data for this tabViews if necessary (a loading is performed only if the loading state of this tab is idle).
     * @param tabView
     *            tabViews to load.
     */
    private synchronized void loadSource(final SpidTabView tabView) {
        // A missing state is stored as IDLE. Only IDLE starts a request: LOADING avoids a
        // duplicate call, and ERROR is not retried automatically. A retry comes only from the
        // placeholder calling callSpidTab.
        TabLoadingState currentLoadingState = loadingTabViews.get(tabView);

        if (currentLoadingState == null) {
            currentLoadingState = TabLoadingState.IDLE;
            loadingTabViews.put(tabView, currentLoadingState);
        }

        switch (currentLoadingState) {
            case IDLE:
                callSpidTab(tabView);
                break;
            case LOADING:
                // Nothing to do, already updated.
                break;
            case ERROR:
                break;
        }
    }
    /**
     * Update (and notify corresponding listeners) the loading state of the corresponding tabView.
     * @param spidTabView
     *            tab view to set a loading state
     * @param newState
     *            new loading state of its tab.
     */
    private void updateTabViewState(final SpidTabView spidTabView, final TabLoadingState newState) {
        final TabLoadingState currentState = loadingTabViews.get(spidTabView);

        // Placeholders are notified only when the state actually changes.
        if (newState != currentState) {
            loadingTabViews.put(spidTabView, newState);
            notifyPlaceHolderFragment(spidTabView);
        }
    }

    /**
     * Notify current SpidTabLoadingFragment associated to given spidTabView if it is a current fragment it will display update according to its current state.
     * @param spidTabView
     *            tabView which has been updated
     */
    private void notifyPlaceHolderFragment(final SpidTabView spidTabView) {
        final int position = getSpidTabs().getTabViews().indexOf(spidTabView);
        final Fragment placeholderFragment = getInstantiatedFragment(position);
        // Only placeholders react to state changes. Tabs already showing a real fragment are not
        // touched.
        if (placeholderFragment != null && placeholderFragment instanceof SpidPlaceholderLoadingFragment) {
            ((SpidPlaceholderLoadingFragment) placeholderFragment).updateDisplayInternal(loadingTabViews.get(spidTabView), false);
        }
    }

    /************/
    /* Webservice */
    /************/

    /**
     * Call url of tab.
     * @param tabView
     *            tab view attached to this tab (containing url)
     */
    public void callSpidTab(final SpidTabView tabView) {
        // The state becomes LOADING before the request is sent, so a later getFragment call does
        // not start a second request for this tab.
        updateTabViewState(tabView, TabLoadingState.LOADING);

        final SpidWebServiceListener spidWebServiceListener = new SpidWebServiceListener() {
            @Override
            public void onSpidServiceResponse(final SpidResponse spidResponse, SpidWebServiceInterface calledWebService) {
                final SpidNavigableContent content = spidResponse.getContent();
                if (content instanceof SpidView) {
                    loadedTabViews.put(tabView, (SpidView) spidResponse.getContent());
                    // The loading entry is dropped so the tab is now resolved from loadedTabViews.
                    loadingTabViews.remove(tabView);

                    final int loadingPageIndex = getSpidTabs().getTabViews().indexOf(tabView);
                    getAdapter().invalidatePage(loadingPageIndex);

                    // Notify analytics if current page
                    if (loadingPageIndex == getViewPager().getCurrentItem()) {
                        callAnalyticsOfPage(loadingPageIndex);
                    }
                } else {
                    // Only SpidView content is accepted for a tab. Any other content type throws.
                    throw new RuntimeException("Unsupported content type in tabs");
                }
            }

            @Override
            public void onServiceStarted(WebService webService) {
            }

            @Override
            public void onServiceFinished(WebService webService) {
            }

            @Override
            public void onError(WebServiceException e, WebService webService) {
                // This notifies the tab's placeholder, whose updateDisplay shows the error reload
                // view.
                updateTabViewState(tabView, TabLoadingState.ERROR);
            }
        };

        // Tab loads use the local listener above, not this fragment's onSpidServiceResponse.
        SpidUtils.callSpidWebService(this, tabView.getSource().getLink(), null, spidWebServiceListener, null, false);
    }

    /**
     * Start a SpidActivity displaying the given response.
     * @param spidResponse
     *            Response to display
     * @param calledWebService
     *            webservice which returned the given response
     */
    @Override
    public void onSpidServiceResponse(final SpidResponse spidResponse, SpidWebServiceInterface calledWebService) {
        // Responses for which this fragment is the listener open a new SpidActivity instead of
        // filling a tab.
        SpidActivity.startWithSpidResponse(spidResponse, this, calledWebService.getCallingView());
    }

    /*
     * ***************************************************************************
     * SpidFragmentCommonInterface methods
     * ****************************************************************************
     */

    @Override
    public boolean drawDividers() {
        // Returning false makes processSpidView leave item divider flags untouched.
        return false;
    }


    @Override
    public boolean drawDividerForLastItemInSection() {
        return false;
    }


    @Override
    public void onDetailElementAdded(SpidItem spidItem, EIDetailElement eiDetailElement) {
    }

    /*
     * ***************************************************************************
     * Analytics
     * ****************************************************************************
     */

    /**
     * Call analytics of given page index
     */
    protected void callAnalyticsOfPage(final int pageIndex) {
        // pageIndex must be a valid tab index. A page whose view is not yet loaded sends nothing
        // here; the load callback sends its analytics if it is still the current page.
        final SpidTabView tabView = getSpidTabs().getTabViews().get(pageIndex);
        if (tabView.getSource().getView() != null) {
            final ArrayList<SpidAnalytics> analytics = tabView.getSource().getView().getAnalytics();
            if (analytics != null && !analytics.isEmpty()) {
                SpidApplication.getSpidApplication().onAnalyticsReceived(getEIActivity(), analytics, false);
            }
        } else if (loadedTabViews.get(tabView) != null) {
            final ArrayList<SpidAnalytics> analytics = loadedTabViews.get(tabView).getAnalytics();
            if (analytics != null && !analytics.isEmpty()) {
                SpidApplication.getSpidApplication().onAnalyticsReceived(getEIActivity(), analytics, false);
            }
        }

    }

    /*
     * ****************************************************************************
     * ViewPager.OnPageChangeListener Methods
     * ****************************************************************************
     */

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //no-op
    }

    @Override
    public void onPageSelected(int position) {
        callAnalyticsOfPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        //no-op
    }
}
