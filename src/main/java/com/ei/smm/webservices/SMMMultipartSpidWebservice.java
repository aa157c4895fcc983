package com.ei.smm.webservices;

import com.ei.smm.controls.application.SMMApplication;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.webservice.MultipartSpidWebService;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.webservice.RequestParameter;

import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Multipart Spid webservice class
 *
 */
public abstract class SMMMultipartSpidWebservice extends MultipartSpidWebService {

    /**
     * Spidster client
     */
    private static OkHttpClient spidsterClient = null;

    /**
     * Constructor for multipart Spid Webservice
     *
     * @param link the spid link
     * @param requestParameters request parameters
     * @param listener listener
     */
    public SMMMultipartSpidWebservice(SpidLink link, List<RequestParameter> requestParameters, SpidWebServiceListener listener) {
        super(link, requestParameters, listener);
    }

    @Override
    public boolean needsAuthentication() {
        // These calls ask for no authentication step.
        return false;
    }

    @Override
    public abstract String getSpidVersion();

    @Override
    public String getSpidBaseUrl() {
        // The cast throws ClassCastException unless the running application is an SMMApplication.
        return ((SMMApplication) SMMApplication.getApplication()).getSpidRootUrl();
    }


    /**
     * Return the OkHttpClient for Spidster.
     *
     * @return the Spidster Client
     */
    @Override
    public OkHttpClient getOkhttpClient() {
        // Every Spid call carries the developer screens' extra cookie (SMMAdvancedConfigFragment).
        return super.getOkhttpClient().newBuilder().addInterceptor(new SMMCookieOverrideInterceptor()).build();
    }
}
