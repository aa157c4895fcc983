/*
 * Base for web-view fragments that, when willDisplayASpidView() is true, load the page named by
 * the SpidView's source link. fillWebView picks up the progress view, installs a WebViewClient
 * that swaps the web view and the progress view while a page loads, and then calls setURL.
 * Relative links are joined to getRootUrl(), which subclasses must override. Every setURL and
 * setContent call first rereads the useJavascript and useLocalStorage entries of the SpidView's
 * configurations, and back presses walk the web history before leaving the fragment.
 */
package com.ei.spidengine.controls.templates;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ei.controls.fragments.templates.EIWebViewFragmentTemplate;
import com.ei.spidengine.R;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommon;
import com.ei.spidengine.controls.templates.common.SpidInheritanceInterface;
import com.ei.spidengine.utils.SpidPerformanceWatcher;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.common.SpidWebServiceInterface;

/**
 * <h2>Properties</h2>
 * <ul>
 * <li><b>useJavascript</b> : Only valid for this Spid View. If set to true, the JavaScript of webviews displaying this Spid View will be activated</li>
 * <li><b>useLocalStorage</b> : Only valid for this Spid View. If set to true, the local storage of webviews displaying this Spid View will be activated</li>
 * </ul>
 */
public abstract class SpidWebViewFragmentTemplate extends EIWebViewFragmentTemplate implements SpidInheritanceInterface, SpidWebServiceListener
{
    /**
     * Configuration keys read from the SpidView by activateJavaScriptAndLocalStorage.
     */
    protected static final String ENABLE_JAVASCRIPT = "useJavascript";
    protected static final String USE_LOCAL_STORAGE = "useLocalStorage";

    /**
     * Found in fillWebView and used by the WebViewClient callbacks, so it must be set before a
     * page starts loading.
     */
    private View progressBar;
    private SpidView spidView;
    /**
     * Passed to the superclass on every load; both start false and keep their last values when the
     * configuration check is skipped.
     */
    private boolean enableJS;
    private boolean enableDomStorage;

    private WebViewClient webViewClient = new WebViewClient()
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // While a page loads, the web view is hidden and the progress view shown;
            // onPageFinished reverses this.
            getWebViewHolder().setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            getWebViewHolder().setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // SSL errors keep the default WebViewClient handling.
            super.onReceivedSslError(view, handler, error);
        }
    };

    @Override
    public int getDetailLayout()
    {
        return willDisplayASpidView() ? SpidUtils.retrieveTemplateFromSpidView(getSpidView()) : super.getDetailLayout();
    }

    @Override
    protected int getErrorReloadLayoutId()
    {
        // 0 is not a valid resource id, so no error-reload layout is supplied.
        return 0;
    }

    private SpidView getSpidView()
    {
        if (!willDisplayASpidView())
        {
            return null;
        }

        // Arguments are read only while the cache is empty; a missing extra leaves it null and is
        // looked up again next call.
        if (spidView == null && getArguments() != null && getArguments().getSerializable(SpidActivity.SPID_VIEW_EXTRA) != null)
        {
            spidView = (SpidView) getArguments().getSerializable(SpidActivity.SPID_VIEW_EXTRA);
        }

        return spidView;
    }

    @Override
    public boolean isDataAvailable()
    {
        return !willDisplayASpidView() || getSpidView() != null;
    }

    @Override
    public void onCreateWithCache(Bundle savedInstanceState)
    {
        super.onCreateWithCache(savedInstanceState);
        if (willDisplayASpidView())
        {
            // getSpidView must be non-null here, because its uuid is read without a check.
            SpidPerformanceWatcher.resetTimestamp(getSpidView().getUuid());
        }
    }

    @Override
    public View onCreateMainViewWithCache(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View spidFragmentView = super.onCreateMainViewWithCache(inflater, container, savedInstanceState);

        if (willDisplayASpidView())
        {
            fillWebView(spidFragmentView);
            SpidPerformanceWatcher.logPerformance("create fragment view for " + getSpidView().getTitle() + " " + getSpidView(), getSpidView().getUuid());
        }
        return spidFragmentView;
    }

    @Override
    public void setClickable()
    {
        // For a SpidView the superclass click setup is skipped entirely.
        if (!willDisplayASpidView())
        {
            super.setClickable();
        }
    }


    private void fillWebView(View spidFragmentView)
    {
        // The progress view is looked up and the client installed before the load starts, so the
        // first onPageStarted finds both.
        progressBar = spidFragmentView.findViewById(R.id.webview_progress_PR_layout);
        getWebViewHolder().setWebViewClient(webViewClient);

        // getRootUrl() is evaluated even for absolute links, so a subclass showing a SpidView must
        // override it.
        setURL(getFinalUrlToLoad(getRootUrl(), getSpidView().getSource().getLink()));
    }

    protected String getRootUrl()
    {
        throw new UnsupportedOperationException("You must define a root url in subclasses.");
    }

    protected String getFinalUrlToLoad(String root, SpidLink link)
    {
        // The root and relative url are joined with nothing inserted between them: root "base/"
        // and url "page" give "base/page", while root "base" gives "basepage". Any other link type
        // uses the url unchanged.
        return link.getType() == SpidLink.SpidLinkType.RELATIVE ? root + link.getUrl() : link.getUrl();
    }

    @Override
    public boolean onBackPressed()
    {
        // Back first moves through the web history and consumes the press; only with no history
        // left does the superclass handle it.
        if (willDisplayASpidView() && getWebViewHolder().canGoBack())
        {
            getWebViewHolder().goBack();
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        if (willDisplayASpidView())
        {
            SpidFragmentCommon.onCreateOptionsMenu(menu, this, getSpidView());
        }
    }

    @Override
    public void onSpidServiceResponse(SpidResponse spidResponse, SpidWebServiceInterface service)
    {
        SpidActivity.startWithSpidResponse(spidResponse, this, service.getCallingView());
    }

    @Override
    public void setContent(String content)
    {
        // Flags are recomputed from the configurations before each load.
        activateJavaScriptAndLocalStorage();
        super.setContent(content, enableJS, enableDomStorage);
    }

    @Override
    public void setURL(String url)
    {
        activateJavaScriptAndLocalStorage();
        super.setURL(url, enableJS, enableDomStorage);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void activateJavaScriptAndLocalStorage()
    {
        // Without a web view, a SpidView or configurations, the flags keep their previous values.
        if (getWebViewHolder() != null && getSpidView() != null && getSpidView().getConfigurations() != null)
        {
            enableJS = false;
            enableDomStorage = false;

            // Boolean.valueOf is true only for "true" in any letter case, so "TRUE" enables the
            // feature while "yes" or a null value leaves it off.
            if (getSpidView().getConfigurations().containsKey(ENABLE_JAVASCRIPT) && Boolean.valueOf(getSpidView().getConfigurations().get(ENABLE_JAVASCRIPT)))
            {
                enableJS = true;
            }
            if (getSpidView().getConfigurations().containsKey(USE_LOCAL_STORAGE) && Boolean.valueOf(getSpidView().getConfigurations().get(USE_LOCAL_STORAGE)))
            {
                enableDomStorage = true;
            }
        }
    }
}
