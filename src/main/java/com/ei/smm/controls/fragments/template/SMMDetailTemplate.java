/*
 * Detail-screen fragment template that hands view setup, the error-reload layout, the spid-view
 * flag and the web-service start, finish and error callbacks to a shared SMMFragCommonImpl bound
 * to this fragment. In each of these service callbacks the helper runs before the superclass. The
 * page's main action appears as a button in the fragment view rather than as a floating action
 * button.
 */
package com.ei.smm.controls.fragments.template;

import android.os.Bundle;
import android.view.View;

import com.ei.smm.R;
import com.ei.smm.controls.fragments.common.SMMFragCommonImpl;
import com.ei.spidengine.bo.SpidAction;
import com.ei.spidengine.controls.templates.SpidDetailFragmentTemplate;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.views.EIButton;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.WebServiceException;

public class SMMDetailTemplate extends SpidDetailFragmentTemplate {
    /**
     * Built with this fragment as its owner when the fragment object is created, so it exists
     * before any lifecycle callback below reaches it.
     */
    private final SMMFragCommonImpl commonFragImpl = new SMMFragCommonImpl(this);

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
        // The fragment view must contain an EIButton with id main_link; otherwise the cast or the
        // setText call fails.
        final EIButton mainLink = (EIButton) spidFragmentView.findViewById(R.id.main_link);
        mainLink.setText(mainAction.getTitle());
        mainLink.setVisibility(View.VISIBLE);
        mainLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is read from mainAction at click time and opened with this fragment as
                // context and the button as the source view.
                SpidUtils.handleLinkClick(mainAction.getLink(), null, SMMDetailTemplate.this, mainLink);
            }
        });
    }

    @Override
    public void onError(WebServiceException exception, WebService webService) {
        // The shared helper sees the error before the superclass handles it; the service start and
        // finish callbacks below keep the same order.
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
}
