package com.ei.spidengine.controls.templates.tabs;

import android.os.Bundle;

import com.ei.controls.fragments.templates.EIDetailFragmentTemplate;
import com.ei.spidengine.bo.tabs.SpidTabView;
import com.ei.spidengine.controls.templates.tabs.SpidPagerFragmentTemplate.TabLoadingState;

/**
 * Placeholder shown in a tab while its view loads or after the load fails. The tab view and state
 * come from the fragment arguments.
 */
public abstract class SpidPlaceholderLoadingFragment extends EIDetailFragmentTemplate {

    /**
     * Argument for the corresponding tab view to display.
     */
    public static String SPID_TAB_VIEW_EXTRA="SpidTabViewExtra";

    /**
     * Argument for the corresponding loading tab view state.
     */
    public static String SPID_TAB_VIEW_LOADING_STATE = "SpidTabViewLoadingState";

    /**
     * SpidTabView attached to this fragment.
     */
    private SpidTabView spidTabView;

    /**
     * Corresponding state of loading.
     */
    private TabLoadingState spidLoadingState;


    /**
     * Return SpidTabview.
     * @return
     *          SpidTabView attached to this fragment
     */
    protected SpidTabView getSpidTabView() {
        // Read from the arguments once and cached. Null when the argument is absent.
        if (spidTabView == null && getArguments() != null && getArguments().getSerializable(SPID_TAB_VIEW_EXTRA) != null) {
            spidTabView = (SpidTabView) getArguments().getSerializable(SPID_TAB_VIEW_EXTRA);
        }
        return spidTabView;
    }

    /**
     * Return loading state.
     * @return
     *          corresponding loading state.
     */
    protected TabLoadingState getLoadingState() {
        if (spidLoadingState == null && getArguments() != null && getArguments().getSerializable(SPID_TAB_VIEW_LOADING_STATE) != null) {
            spidLoadingState = (TabLoadingState) getArguments().getSerializable(SPID_TAB_VIEW_LOADING_STATE);
        }

        return spidLoadingState;
    }

    /**
     * Do not require refresh if data is not available.
     * @return
     *          true if data is available, false otherwise.
     */
    @Override
    public boolean isDataAvailable() {
        // Both arguments must be present; otherwise onCreate applies no state.
        return getLoadingState() != null && getSpidTabView() != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isDataAvailable()) {
            // force=true applies the display even though the state equals the one already in the
            // arguments.
            updateDisplayInternal(getLoadingState(), true);
        }
    }

    /**
     * Set the new state and call update display.
     * @param state
     *              new spid loading state.
     * @param force
     *              force update
     */
    public void updateDisplayInternal(final TabLoadingState state, final boolean force) {
        // getArguments() must not be null here. Unforced calls with an unchanged state do nothing.
        if (state != getLoadingState() || force) {
            // Set arguments of fragment to keep state.
            getArguments().putSerializable(SPID_TAB_VIEW_LOADING_STATE, state);

            // The field is set after the arguments, so getLoadingState() returns the new state
            // from here on.
            spidLoadingState = state;
            updateDisplay(state);

            // Force refresh -> call
            if (force && spidLoadingState != TabLoadingState.LOADING) {
                // On creation with IDLE or ERROR, a load is requested at once, so a recreated
                // placeholder retries a failed tab. LOADING is skipped to avoid a duplicate
                // request.
                requestRefresh();
            }
        }
    }

    /**
     * Update display of this fragment regarding its state.
     * @param state
     *              state to display.
     */
    protected void updateDisplay(final TabLoadingState state) {
        // state must not be null, because a switch on a null enum throws NullPointerException.
        switch (state) {
            case IDLE:
            case LOADING:
                hideErrorReloadView();
                break;
            case ERROR:
                showErrorReloadView();
                break;
        }
    }

    @Override
    public void refresh() {
        requestRefresh();
    }

    /**
     * Perform a refresh.
     */
    protected void requestRefresh() {
        // The parent must be a SpidPagerFragmentTemplate. callSpidTab is called directly,
        // bypassing loadSource's IDLE check, which is what allows a retry from ERROR.
        if (getParentFragment() != null) {
            ((SpidPagerFragmentTemplate) getParentFragment()).callSpidTab(getSpidTabView());
        }
    }

}
