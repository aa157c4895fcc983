/*
 * Shows Spid content in a web view, taking its root URL from the running application cast to the
 * SMM application type.
 */
package com.ei.smm.controls.fragments.spid;

import com.ei.EIApplication;
import com.ei.smm.controls.application.SMMApplication;
import com.ei.smm.controls.fragments.template.SMMWebViewTemplate;

public class SMMWebViewFragment extends SMMWebViewTemplate {
    @Override
    public boolean willDisplayASpidView() {
        return true;
    }

    @Override
    protected String getRootUrl() {
        return ((SMMApplication) EIApplication.getApplication()).getSpidRootUrl();
    }
}
