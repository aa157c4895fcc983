package com.ei.detail;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ei.R;

/**
 * An EIDetailElement that can displays a web page content.
 */
public class EIDetailWebView extends EIDetailElement {
    private static final int DEFAULT_FONT_SIZE=16;

    protected View inflatedView;
    protected String htmlContent;
    /**
     * This is a separate copy of the layout id. getLayoutId and setLayoutId read and write this
     * field, and inflation uses it.
     */
    protected int layoutId;
    protected boolean isJavaScriptEnabled=false;
    protected boolean isDomStorageEnabled=false;

    /**
     * Defaut constructor
     * @param htmlContent String containing Html code
     * @param layoutId view ID to be inflated
     */
    public EIDetailWebView(String htmlContent, int layoutId) {
        super(null,null, layoutId);
        this.htmlContent=htmlContent;
        this.layoutId = layoutId;
    }

    /**
     * Constructor
     * @param htmlContent String containing Html code
     * @param layoutId view ID to be inflated
     * @param isJavaScriptEnabled true if javascript has to be activated, false otherwize
     */
    public EIDetailWebView(String htmlContent, int layoutId, boolean isJavaScriptEnabled) {
        this(htmlContent, layoutId, isJavaScriptEnabled, false);
    }

    /**
     * Constructor
     * @param htmlContent String containing Html code
     * @param layoutId view ID to be inflated
     * @param isJavaScriptEnabled true if javascript has to be activated, false otherwize
     * @param isDomStorageEnabled true if Dom Storage has to be activated, false otherwize
     */
    public EIDetailWebView(String htmlContent, int layoutId, boolean isJavaScriptEnabled, boolean isDomStorageEnabled) {
        this(htmlContent, layoutId);
        this.isJavaScriptEnabled = isJavaScriptEnabled;
        this.isDomStorageEnabled = isDomStorageEnabled;
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    @Override
    public void setLayoutId(int layoutId) {
        this.layoutId=layoutId;
    }

    @Override
    public View getInflatedView() {
        return inflatedView;
    }

    /**
     * htmlcontent
     * @return the content that has been set in htmlcontent
     */
    public String getHtmlContent() {
        return htmlContent;
    }

    /**
     * Override this to change the default font size for WebView
     * @return font size
     */
    protected Integer getDefaultFontSize() {
        return DEFAULT_FONT_SIZE;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View inflateAndFillView(LayoutInflater inflater, ViewGroup holder) {
        // attachToRoot is false, so the caller is responsible for adding the returned view to the
        // holder.
        this.inflatedView =inflater.inflate(this.getLayoutId(), holder, false);
        WebView webView= (WebView) inflatedView.findViewById(R.id.content_WV);
        webView.getSettings().setJavaScriptEnabled(this.isJavaScriptEnabled);
        webView.getSettings().setDomStorageEnabled(this.isDomStorageEnabled);
        // A transparent background lets the container's own background show behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setDefaultFontSize(getDefaultFontSize());
        // The HTML is loaded from the string itself as UTF-8, with an empty base URL and an empty
        // history URL.
        webView.loadDataWithBaseURL("", this.htmlContent, "text/html", "utf-8", "");
        // The listener fires once the WebView is configured and loading has been requested. The
        // page may still be rendering.
        if (this.onInflateListener != null) {
            this.onInflateListener.onElementInflated(this, this.inflatedView);
        }
        return this.inflatedView;
    }
}
