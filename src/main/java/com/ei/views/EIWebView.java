/*
 * WebView with JavaScript and DOM storage turned off. It reports load progress to a listener and
 * supports back navigation that stops at a recorded page. setListener installs both clients.
 * setRedirectPage then replaces the WebViewClient with one that counts started pages and records
 * the third URL, which back() will not leave.
 */
package com.ei.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class EIWebView extends WebView 
{
	public interface WebViewLoadingListener {
		public void onProgressChanged(int progress);
		
		public void onLoadFinished();
	}
	
	/**
	 * Only ever set to true, so after any load finishes, later progress updates are no longer
	 * forwarded.
	 */
	private boolean 				loadFinished = false;

	// Page history tracking used by setRedirectPage() and back()
	private int 					depth = 0;
	private String 					firstURL;
	private WebViewLoadingListener 	listener = null;
	
	/**
	 * Default constructor
	 * @param context current context
	 */
	public EIWebView(Context context)
	{
		super(context);
		getSettings().setJavaScriptEnabled(false);
		getSettings().setDomStorageEnabled(false);
		requestFocus(FOCUS_DOWN);
	}
	
	/**
	 * Default constructor
	 * @param context current context
	 */
	public EIWebView(Context context, AttributeSet attrSet)
	{
		super(context, attrSet);
		getSettings().setJavaScriptEnabled(false);
		getSettings().setDomStorageEnabled(false);
		requestFocus(FOCUS_DOWN);
	}
	
	public void setListener(final WebViewLoadingListener webViewLoadingListener)
	{
		listener = webViewLoadingListener;
		
		setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int progress)
			{
				if (!loadFinished && webViewLoadingListener != null)
				{
					webViewLoadingListener.onProgressChanged(progress);
				}
				
				// At 100 the listener's onLoadFinished fires here and again from onPageFinished,
				// so it may run twice for one load.
				if (progress == 100)
				{
					loadFinished = true;
					if (webViewLoadingListener != null)
					{
						webViewLoadingListener.onLoadFinished();
					}
				}
			}
		});
		
		setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Returning false lets the WebView load every link itself rather than hand it to
				// another app.
				return false;
			}
			
			@Override
			public void onPageFinished(WebView view, String url)
			{
				loadFinished = true;
				
				if (webViewLoadingListener != null)
				{
					webViewLoadingListener.onLoadFinished();
				}
			}
		});
	}
	
	public void setRedirectPage()
	{
		// Replaces the client set by setListener, so call this after it; calling setListener
		// afterwards would drop the page counting.
		setWebViewClient(new WebViewClient() 
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				// Count the pages started; the third one is the limit for back().
				depth++;
				if (depth == 3) 
				{
					firstURL = url;
				}
			}
			
			@Override
			public void onPageFinished(WebView view, String url)
			{
				loadFinished = true;
				// Uses the stored listener field, because this client is not built inside
				// setListener.
				if (listener != null)
				{
					listener.onLoadFinished();
				}
			}
		});
	}

	/**
	 * @return false if the page recorded by setRedirectPage() is shown, true after going back
	 */
	public boolean back()
	{
		boolean didGoBack = false;
		
		// We are back at the homepage. There's no need to go back.
		if (firstURL != null && getUrl().equals(firstURL)) 
		{
			didGoBack = false;
		}
		else 
		{
			// goBack is called even when there is no history, so true only means that a back step
			// was requested.
			goBack();
			didGoBack = true;
		}
		
		return(didGoBack);
	}	
	
	public void setUrl(String url)
	{
		loadUrl(url);
	}
	
	public void setHtml(String html)
	{
		getSettings().setDefaultTextEncodingName("UTF-8");
		// The base and history URLs are null, and the data is loaded as text/html in UTF-8.
		loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}
	
	public void setHtml(String html, String encoding)
	{
		getSettings().setDefaultTextEncodingName(encoding);
		loadDataWithBaseURL(null, html, "text/html", encoding, null);
	}
}
