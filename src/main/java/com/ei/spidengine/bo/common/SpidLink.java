package com.ei.spidengine.bo.common;

import com.ei.spidengine.bo.page.SpidAnalytics;
import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;
import com.ei.webservice.WebService;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Link to follow: a Spid call, a local file or a native function.
 */
public class SpidLink implements Serializable, SpidGrammarChecker
{
	private String url;
	/** Link type, null behaves as not RELATIVE */
	private SpidLinkType type;
	/** HTTP method, null for the service's default */
	private WebService.HTTP_METHOD method;
	/** Analytics sent when the link is followed */
	private ArrayList<SpidAnalytics> analytics;

	public SpidLink(String url, SpidLinkType type)
	{
		this.url = url;
		this.type = type;
	}

	public String getUrl()
	{
		return url;
	}

	public SpidLinkType getType()
	{
		return type;
	}

	public WebService.HTTP_METHOD getMethod()
	{
		return method;
	}

	public void setMethod(WebService.HTTP_METHOD method)
	{
		this.method = method;
	}

	public ArrayList<SpidAnalytics> getAnalytics()
	{
		return analytics;
	}

	@Override
	public String toString()
	{
		return "Item: link; Type: " + type + " ; Url: " + url + (method == null ? "" : " ; Method: " + method);
	}

	@Override
	public boolean checkSpidValidity(ArrayList<SpidDebugError> errors, ArrayList<SpidDebugWarning> warnings, String path)
	{
		boolean valid = true;
		if (getUrl() == null)
		{
			errors.add(new SpidDebugError("Missing link url", this, path));
			valid = false;
		}
		else if (getUrl().trim().length() == 0)
		{
			errors.add(new SpidDebugError("Empty link url", this, path));
			valid = false;
		}
		// A missing type only makes the url be used as it is.
		if (getType() == null)
		{
			warnings.add(new SpidDebugWarning("Missing or invalid link type", this, path));
		}
		return valid;
	}

	@Override
	public String getSpidDescription()
	{
		return toString();
	}

	/**
	 * Link types
	 *
	 * <ul>
	 * <li><b>RELATIVE</b>: url relative to the Spid root url</li>
	 * <li><b>ABSOLUTE</b>: complete url</li>
	 * <li><b>FILE</b>: name of a local file holding the response</li>
	 * <li><b>NATIVE</b>: function handled by the application, no call</li>
	 * </ul>
	 */
	public enum SpidLinkType
	{
		/** Url relative to the Spid root url */
		RELATIVE,
		/** Complete url */
		ABSOLUTE,
		/** Name of a local file holding the response */
		FILE,
		/** Function handled by the application, no call */
		NATIVE
	}

	/**
	 * Native functions handled by the engine. A NATIVE link url starting with a scheme calls the
	 * function with the rest of the url.
	 */
	public enum SpidNativeFunction
	{
		/** Write a mail to the address after the scheme */
		MAIL_TO("mailto:"),
		/** Open the dialer with the number after the scheme */
		DIAL_PHONE("tel:"),
		/** Open the url after the scheme in the browser */
		BROWSER("browser:"),
		/** Disconnect the user */
		DISCONNECT("disconnect");

		/** Url prefix of the function */
		public final String scheme;

		SpidNativeFunction(String scheme)
		{
			this.scheme = scheme;
		}
	}
}
