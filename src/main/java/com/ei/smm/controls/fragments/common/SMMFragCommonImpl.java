package com.ei.smm.controls.fragments.common;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.ViewStub;

import com.ei.EIApplication;
import com.ei.controls.fragments.EIFragment;
import com.ei.smm.R;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.page.section.SpidSection;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceDownloadListener;
import com.ei.webservice.exceptions.WebServiceException;

import java.io.File;

/**
 * Implementation common to all fragments: session timer update after successful web service calls, and fab display utilities
 * 
 */
public class SMMFragCommonImpl implements WebServiceDownloadListener {

    private EIFragment fragment;
    /**
     * Per-call error flag. onServiceStarted clears it, onError sets it, and onServiceFinished
     * reads it.
     */
    private boolean wsError = false;

    public SMMFragCommonImpl(EIFragment fragment) {
        this.fragment = fragment;
        // Every fragment that uses this helper takes part in the options menu.
        fragment.setHasOptionsMenu(true);
    }

    /**
     * Runs a FAB creation that was deferred because the view did not exist yet. It is cleared so
     * it runs only once.
     */
    public void onViewCreated(View superView, Bundle savedInstanceState) {
        if (fabCreationRunnable != null) {
            fabCreationRunnable.run();
            fabCreationRunnable = null;
        }
    }

    public int getErrorReloadLayoutId() {
        return 0;
    }

    public boolean willDisplayASpidView() {
        return false;
    }

    /***
     * Adds a margin for the technical display button in a form.
     * The container view will get a visibility set to View.VISIBLE if an offset is necessary.
     * @param spidView The SpidView being displayed in the form.
     * @param rootView Must contain a view with id spid_technical_form_margin_placeholder
     */
    public static void addFirstSubHeaderMargin(SpidView spidView, View rootView) {
        // Does nothing when there are no sections. The section header item is preferred over the
        // first item of the section.
        if (spidView.getSections() != null && !spidView.getSections().isEmpty()) {
            SpidSection firstSection = spidView.getSections().get(0);

            SpidItem firstItem = firstSection.getSectionHeaderItem();
            if (firstItem == null && firstSection.getItems() != null && !firstSection.getItems().isEmpty()) {
                firstItem = firstSection.getItems().get(0);
            }

            // Layouts are compared by resource entry name. The margin is shown unless the first
            // item is a detail or form header.
            if (firstItem != null && !firstItem.getLayout().equals(EIApplication.getApplication().getResources().getResourceEntryName(R.layout.item_detail_header)) &&
                    !firstItem.getLayout().equals(EIApplication.getApplication().getResources().getResourceEntryName(R.layout.item_form_header))
                    ){
                rootView.findViewById(R.id.spid_technical_form_margin_placeholder).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDownloadStart(WebService ws, int totalSize) {
    }

    @Override
    public void onDownloadProgress(WebService ws, int completedSize, int totalSize) {
    }

    @Override
    public void onDownloadFinished(WebService ws, File downloaded, String responseContentType) {
    }

    @Override
    public void onError(WebServiceException e, WebService ws) {
        wsError = true;
    }

    @Override
    public void onServiceStarted(WebService ws) {
        wsError = false;
    }

    @Override
    public void onServiceFinished(WebService ws) {
        if (!wsError) { // reset session timer if no error
            // Any failure updating the timer is swallowed, so it never reaches the web service
            // callbacks.
            try {
                fragment.getPreferences().updateSessionTimer();
            }
            catch (Exception e) {
                // can not reset timer 
            }
        }
    }

    /**
     * Holds at most one pending creation. A second call made before the view exists replaces the
     * first.
     */
    private Runnable fabCreationRunnable;

    /**
     * Create and add a FloatingActionButton in this fragment's view
     * @param iconRes The resource ID of the icon to set on the FAB
     * @param fabListener The FABListener to run when FAB is clicked
     */
    public void addFloatingActionButton(final int iconRes, final FABListener fabListener) {
        Runnable fabCreationRunnable = new Runnable() {
            @Override
            public void run() {
                // The fragment view must contain a ViewStub with id fab_stub. A stub inflates only
                // once, so only one FAB is possible per view.
                ViewStub fabStub = (ViewStub) fragment.getView().findViewById(R.id.fab_stub);
                FloatingActionButton fab = (FloatingActionButton) fabStub.inflate();
                fab.setImageResource(iconRes);

                fab.setOnClickListener(fabListener);
                fabListener.onFABButtonInflated(fab);
            }
        };

        // Inflates now only when the fragment is attached and has a view. Otherwise the creation
        // waits for onViewCreated.
        if (fragment.isAdded() && fragment.getView() != null) {
            fabCreationRunnable.run();
        }
        else {
            this.fabCreationRunnable = fabCreationRunnable;
        }
    }

    /**
     * onClick casts the clicked view to FloatingActionButton, so this listener must only be set on
     * a FAB.
     */
    public static abstract class FABListener implements View.OnClickListener {
        public void onFABButtonInflated(FloatingActionButton fab) {
        }

        public abstract void onFABButtonClicked(FloatingActionButton fab);

        @Override
        public void onClick(View v) {
            onFABButtonClicked((FloatingActionButton) v);
        }
    }
}
