package com.ei.controls.fragments.templates;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ei.R;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.fragments.common.EIFragmentCommonInterface;
import com.ei.views.EIWebView;

/**
 * Fragment template hosting an EIWebView. Content or a URL given before the view exists is kept,
 * along with its JavaScript and DOM storage flags, and applied once onCreateMainView has found the
 * view.
 */
public abstract class EIWebViewFragmentTemplate extends EIFragment
														 implements EIFragmentCommonInterface, EIWebView.WebViewLoadingListener {

	private EIWebView webViewHolder;
	private String futurContent, futurURL;

	private boolean enableJS = false;
	private boolean enableDomStorage = false;

	private View progressView;

	/**
	 * Get the WebView
	 *
	 * @return a WebView
	 */
	public EIWebView getWebViewHolder() {
		return webViewHolder;
	}

	/**
	 * Return the layout used for the detail page
	 *
	 * @return the id of the layout
	 */
	public int getDetailLayout() {
		return R.layout.lisa_webview_layout;
	}

	/**
	 * Set the layout content with string
	 *
	 * @param content content of the fragment layout
	 */
	public void setContent(String content) {
		setContent(content, false, false);
	}

	/**
	 * Set the layout content with string
	 *
	 * @param content content of the fragment layout
	 * @param enableJS enable JavaScript
	 */
	public void setContent(String content, boolean enableJS) {
		setContent(content, enableJS, false);
	}

	/**
	 * Set the layout content with string
	 *
	 * @param content content of the fragment layout
	 * @param enableJS enable JavaScript
	 * @param enableDomStorage enable DomStorage
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void setContent(String content, boolean enableJS, boolean enableDomStorage) {
		// Until onCreateMainView has run, the holder is null, so the call is stored and replayed
		// there instead.
		if(getWebViewHolder() != null) {
			getWebViewHolder().getSettings().setJavaScriptEnabled(enableJS);
			getWebViewHolder().getSettings().setDomStorageEnabled(enableDomStorage);
			getWebViewHolder().setBackgroundColor(Color.TRANSPARENT);

			getWebViewHolder().setRedirectPage();
			getWebViewHolder().setListener(this);
			// The HTML string is loaded directly as UTF-8, with an empty base URL and an empty
			// history URL.
			getWebViewHolder().loadDataWithBaseURL("", content, "text/html", "utf-8", "");

		}else{
			// Only the latest pending call is kept.
			futurContent = content;
			futurURL = null;
			this.enableJS = enableJS;
			this.enableDomStorage = enableDomStorage;
		}
	}

	/**
	 * Set the layout content with url
	 *
	 * @param url url of the page
	 */
	public void setURL(String url) {
		setURL(url, false, false);
	}

	/**
	 * Set the layout content with url
	 *
	 * @param url url of the page
	 * @param enableJS enable JavaScript
	 */
	public void setURL(String url, boolean enableJS) {
		setURL(url, enableJS, false);
	}

	/**
	 * Set the layout content with url
	 *
	 * @param url url of the page
	 * @param enableJS enable JavaScript
	 * @param enableDomStorage enable DomStorage
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void setURL(String url, boolean enableJS, boolean enableDomStorage) {
		if(getWebViewHolder() != null) {
			getWebViewHolder().getSettings().setJavaScriptEnabled(enableJS);
			getWebViewHolder().getSettings().setDomStorageEnabled(enableDomStorage);
			getWebViewHolder().setBackgroundColor(Color.TRANSPARENT);

			getWebViewHolder().setRedirectPage();
			getWebViewHolder().setListener(this);
			getWebViewHolder().loadUrl(url);

		}else{
			futurURL = url;
			futurContent = null;
			this.enableJS = enableJS;
			this.enableDomStorage = enableDomStorage;
		}
	}

	/**
	 * Override method to create main view
	 *
	 * @param inflater inflater managing attachement to parent
	 * @param container parent view container
	 *
	 * @return the view of the current fragment
	 */
	@Override
	public View onCreateMainView(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(getDetailLayout(), container, false);
		webViewHolder = (EIWebView) v.findViewById(R.id.holder_WV);
		progressView = v.findViewById(R.id.webview_progress_PR_layout);

		// At most one of content and URL is pending. The applied value is then cleared so it is
		// not loaded again when the view is rebuilt.
		if (futurContent != null) {
			setContent(futurContent, enableJS, enableDomStorage);
			futurContent = null;
		} else if (futurURL != null) {
			setURL(futurURL, enableJS, enableDomStorage);
			futurURL = null;
		}
		// This must come after webViewHolder is assigned, because setClickable uses it without a
		// null check.
		setClickable();
		return v;
	}

	/**
	 * Called during the load
	 *
	 * @param progress progress in percent
	 */
	@Override
	public void onProgressChanged(int progress) {
	}

	/**
	 * Called when the load is finished
	 */
	@Override
	public void onLoadFinished() {
		// progressView is only set by onCreateMainView, so this relies on the view having been
		// created.
		progressView.setVisibility(View.GONE);
	}

	/**
	 * Handle tel:, mailto: and geo: links of the page with the matching intents
	 *
	 */
	public void setClickable() {
		// Returning true stops the WebView from loading the link itself. Any other scheme returns
		// false and loads in place.
		getWebViewHolder().setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// With no attached activity, no intent is started and every URL stays in the
				// WebView.
				if (EIWebViewFragmentTemplate.this.getEIActivity() != null) {
					if (url.startsWith("tel:")) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						startActivity(intent);

						return true;
					} else if (url.startsWith("mailto:")) {
						// The whole mailto: URI goes to the mail app, which reads the address and
						// any subject or body in it.
						Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
						startActivity(i);
						return true;
					} else if (url.startsWith("geo:")) {
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(intent);
						return true;
					}
				}
				return false;
			}
		});
	}
}
