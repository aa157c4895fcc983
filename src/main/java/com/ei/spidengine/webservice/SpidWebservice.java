/*
 * Runs a plain web request and hands its Spid-specific behaviour to a SpidWebServiceCommonImpl,
 * which is created with this instance and initialised with the link, post parameters and listener.
 * Overrides forward to that helper. The helper's parameters go in before the base defaults, its
 * headers after them (using the current url), the base HTTP method applies when the helper returns
 * null, and the client is derived from the base OkHttp client. Subclasses provide the Spid version
 * and base URL.
 */
package com.ei.spidengine.webservice;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.webservice.common.SpidWebServiceCommonImpl;
import com.ei.spidengine.webservice.common.SpidWebServiceCommonInterface;
import com.ei.spidengine.webservice.common.SpidWebServiceInterface;
import com.ei.webservice.RequestParameter;
import com.ei.webservice.WebService;

import java.util.List;
import java.util.UUID;

import okhttp3.OkHttpClient;

import org.xml.sax.InputSource;

public abstract class SpidWebservice extends WebService implements SpidWebServiceInterface {

    private final SpidWebServiceCommonInterface commonWebServiceImpl;

    public SpidWebservice(@NonNull final SpidLink link, @Nullable final List<RequestParameter> postParameters, final SpidWebServiceListener listener) {
        super(link.getUrl(), listener);
        // The helper is assigned before init and before any forwarding call, since all overrides
        // dereference it.
        this.commonWebServiceImpl = new SpidWebServiceCommonImpl(this);
        this.commonWebServiceImpl.init(link, postParameters, listener);
    }

    @Override
    protected void addDefaultParameters() {
        this.commonWebServiceImpl.addDefaultParameters();
        super.addDefaultParameters();
    }

    @Override
    public boolean parseResponse(final InputSource response) {
        // Parsing publishes through publishHandler, which mockStart may have replaced.
        return this.commonWebServiceImpl.parseResponse(response, this.publishHandler);
    }

    @Override
    public View getCallingView() {
        return this.commonWebServiceImpl.getCallingView();
    }

    @Override
    public void setCallingView(final View view) {
        this.commonWebServiceImpl.setCallingView(view);
    }

    @Override
    public boolean isDynamicLoading() {return this.commonWebServiceImpl.isDynamicLoading();}

    @Override
    public abstract String getSpidVersion();

    @Override
    public abstract String getSpidBaseUrl();

    @Override
    public void mockStart() {
        // A Handler made with no arguments uses the current thread's Looper, so the calling thread
        // needs one.
        this.publishHandler = new Handler();
    }

    @Override
    public HTTP_METHOD getHttpMethod() {
        HTTP_METHOD method = this.commonWebServiceImpl.getHttpMethod();
        // Null means the helper does not override the method, and WebService's default applies.
        if (method == null) {
            method = super.getHttpMethod();
        }
        return method;
    }

    public String getSpidCompleteUrl() {
        return this.commonWebServiceImpl.getSpidCompleteUrl();
    }

    @Override
    public String getBaseUrl() {return this.commonWebServiceImpl.getBaseUrl();}

    @Override
    protected void addDefaultHeaders() {
        super.addDefaultHeaders();
        // This runs after the base headers, so the helper's headers come last.
        this.commonWebServiceImpl.addDefaultHeaders(this.url);
    }

    @Override
    public OkHttpClient getOkhttpClient() {return this.commonWebServiceImpl.getOkhttpClient(super.getOkhttpClient());}

    @Nullable
    @Override
    public UUID getUuid() {
        return this.commonWebServiceImpl.getUuid();
    }

    @Override
    public boolean disableSSLChecks() {
        return this.commonWebServiceImpl.disableSSLChecks();
    }

    @Override
    public SpidLink getSpidLink() {
        return this.commonWebServiceImpl.getSpidLink();
    }
}
