/*
 * Adapts the SMM multipart SPID web service for the selfcare module so that its requests go out
 * without authentication and report SPID version 2.0.0. Construction hands the link, parameters
 * and listener straight to the parent.
 */
package com.ei.selfcare.webservices;

import com.ei.smm.webservices.SMMMultipartSpidWebservice;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.webservice.RequestParameter;

import java.util.List;

public class SelfcareMultipartSpidWebservice extends SMMMultipartSpidWebservice {

    public SelfcareMultipartSpidWebservice(SpidLink url, List<RequestParameter> parameters, SpidWebServiceListener listener) {
        super(url, parameters, listener);
    }

    @Override
    public boolean needsAuthentication() {
        return false;
    }

    /**
     * getSpidVersion returns this value, so changing it changes the version that every multipart
     * request reports.
     */
    public static final String SPID_VERSION = "2.0.0";

    @Override
    public String getSpidVersion() {
        return SPID_VERSION;
    }
}
