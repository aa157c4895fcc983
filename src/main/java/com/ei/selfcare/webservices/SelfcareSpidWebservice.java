/*
 * Single-part counterpart of the multipart selfcare service: it passes construction through to the
 * SMM SPID web service and overrides it to send requests without authentication and to report SPID
 * version 2.0.0.
 */
package com.ei.selfcare.webservices;

import com.ei.smm.webservices.SMMSpidWebservice;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.webservice.RequestParameter;

import java.util.List;

public class SelfcareSpidWebservice extends SMMSpidWebservice {

    /**
     * Declared separately from the multipart class's constant, so changing one does not change the
     * other.
     */
    public static final String SPID_VERSION = "2.0.0";

    @Override
    public boolean needsAuthentication() {
        return false;
    }

    @Override
    public String getSpidVersion() {
        return SPID_VERSION;
    }

    public SelfcareSpidWebservice(SpidLink url, List<RequestParameter> params, SpidWebServiceListener spidWebServiceListener) {
        super(url, params, spidWebServiceListener);
    }


}
