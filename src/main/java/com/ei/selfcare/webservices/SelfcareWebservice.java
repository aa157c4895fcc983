/*
 * Abstract base for selfcare web services that are not SPID pages: authentication is off by
 * default, and the base URL is read from the running SMM application's SPID root URL each time
 * getBaseUrl is called.
 */
package com.ei.selfcare.webservices;

import com.ei.smm.controls.application.SMMApplication;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceListener;

public abstract class SelfcareWebservice extends WebService {

    public SelfcareWebservice(String webServiceUrl, final WebServiceListener listener) {
        super(webServiceUrl, listener);
    }

    public SelfcareWebservice(String webServiceUrl, final WebServiceListener listener, boolean disconnect) {
        super(webServiceUrl, listener, disconnect);
    }

    @Override
    public boolean needsAuthentication() {
        return false;
    }

    @Override
    protected String getBaseUrl() {
        // The cast assumes the global application is an SMMApplication; any other application type
        // throws ClassCastException here.
        SMMApplication smmApplication = ((SMMApplication) SMMApplication.getApplication());
        return smmApplication.getSpidRootUrl();
    }


}
