/*
 * List-fragment template that sends view setup, the error-reload layout and web-service callbacks
 * to a shared SMMFragCommonImpl, which runs before the superclass each time. The page's main
 * action becomes a floating action button whose icon comes from the action's local icon name. When
 * that button is inflated while the adapter is empty it is hidden, and the replaceItems, addItems
 * and addItem overrides show it again once they receive content. The fab field connects these
 * steps: it stays null until the button is inflated, and until then the list overrides leave
 * visibility alone.
 */
package com.ei.smm.controls.fragments.template;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import com.ei.adapters.items.RecyclerItem;
import com.ei.smm.R;
import com.ei.smm.controls.fragments.common.SMMFragCommonImpl;
import com.ei.spidengine.bo.SpidAction;
import com.ei.spidengine.controls.templates.SpidListFragmentTemplate;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.utils.ResourcesUtils;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.WebServiceException;

import java.util.ArrayList;

public abstract class SMMListFragmentTemplate extends SpidListFragmentTemplate {
    private final SMMFragCommonImpl commonFragImpl = new SMMFragCommonImpl(this);
    /**
     * Set only in the inflation callback of addFloatingActionButtonOnListFilled.
     */
    private FloatingActionButton fab;

    @Override
    public int getRecyclerLayout() {
        return R.layout.holder_list_default;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        commonFragImpl.onViewCreated(view, savedInstanceState);
    }

    @Override
    public int getErrorReloadLayoutId() {
        return commonFragImpl.getErrorReloadLayoutId();
    }

    @Override
    public boolean willDisplayASpidView() {
        return commonFragImpl.willDisplayASpidView();
    }

    @Override
    public void onMainLinkActionRequested(final SpidAction mainAction, View spidFragmentView) {
        // The drawable id is looked up from the action's local icon name at the time the main link
        // is requested.
        addFloatingActionButtonOnListFilled(ResourcesUtils.getDrawableId(getEIActivity(), mainAction.getLocalIcon()), new SMMFragCommonImpl.FABListener() {
            @Override
            public void onFABButtonClicked(FloatingActionButton fab) {
                SpidUtils.handleLinkClick(mainAction.getLink(), null, SMMListFragmentTemplate.this, fab);
            }

        });
    }

    @Override
    public void onError(WebServiceException exception, WebService webService) {
        commonFragImpl.onError(exception, webService);
        super.onError(exception, webService);
    }

    @Override
    public void onServiceStarted(WebService webservice) {
        commonFragImpl.onServiceStarted(webservice);
        super.onServiceStarted(webservice);
    }

    @Override
    public void onServiceFinished(WebService webService) {
        commonFragImpl.onServiceFinished(webService);

        super.onServiceFinished(webService);
    }

    public void addFloatingActionButton(int iconResId, SMMFragCommonImpl.FABListener fabListener) {
        commonFragImpl.addFloatingActionButton(iconResId, fabListener);
    }

    public void addFloatingActionButtonOnListFilled(int imgRes, final SMMFragCommonImpl.FABListener fabListener) {
        addFloatingActionButton(imgRes, new SMMFragCommonImpl.FABListener() {
            @Override
            public void onFABButtonInflated(FloatingActionButton fab) {
                // The caller's own inflation callback runs first, then the button is stored so the
                // list overrides can show it later.
                fabListener.onFABButtonInflated(fab);
                SMMListFragmentTemplate.this.fab = fab;
                // With 0 items at inflation the button is hidden and made INVISIBLE; a later
                // addItem with a non-null item calls show() again.
                if (SMMListFragmentTemplate.this.getRecyclerAdapter().getItemCount() == 0) {
                    SMMListFragmentTemplate.this.fab.hide();
                    SMMListFragmentTemplate.this.fab.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFABButtonClicked(FloatingActionButton fab) {
                fabListener.onFABButtonClicked(fab);
            }
        });
    }

    @Override
    public void replaceItems(ArrayList<RecyclerItem> items) {
        super.replaceItems(items);
        // Only a non-empty list shows the button; null or empty lists leave its current visibility
        // unchanged.
        if (fab != null && items != null && !items.isEmpty()) {
            fab.show();
        }
    }

    @Override
    public void addItems(ArrayList<RecyclerItem> items) {
        super.addItems(items);
        if (fab != null && items != null && !items.isEmpty()) {
            fab.show();
        }
    }

    @Override
    public void addItem(RecyclerItem item) {
        super.addItem(item);
        // A single non-null item is enough to show the button.
        if (fab != null && item != null) {
            fab.show();
        }
    }
}
