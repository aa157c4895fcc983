package com.ei.webservice;

import android.support.annotation.Nullable;

import com.ei.webservice.utils.WebServiceUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.http.HttpMethod;

import org.json.JSONException;

/**
 * A webservice sending its POST and PUT parameters as a json body. see doc of WebService.
 * 
 */

public abstract class JsonWebService extends WebService
{
	static protected final MediaType	MEDIA_TYPE_JSON	= MediaType.parse("application/json; charset=utf-8");
	/**
	 * All the parameters in json format.
	 */
	private final Map<String, Object>	jsonRequestParameters;

	/**
	 * @return the jsonRequestParameters
	 */
	protected Map<String, Object> getJsonRequestParameters()
	{
		return jsonRequestParameters;
	}

	/**
	 * @param url
	 * @param listener
	 * @see WebService
	 */
	public JsonWebService(String url, WebServiceListener listener)
	{
		this(url, listener, false);
	}

	/**
	 * @param url
	 * @param listener
	 * @see WebService
	 */
	public JsonWebService(String url, WebServiceListener listener, boolean disconnected)
	{
		super(url, listener, disconnected);
        // Filled only for POST and PUT; getRequestBody serializes it.
        jsonRequestParameters = new HashMap<String,Object>();
    }

	@Override
	protected void addDefaultHeaders()
	{
		addHeaderParameters("Accept", "text/html,application/xml,application/json");
	}

	/**
	 * For POST and PUT the parameter goes to the json body, otherwise to the regular parameters.
	 * 
	 * @see com.ei.webservice.WebService#addParameter(java.lang.String, java.lang.Object)
	 */
	@Override
	public void addParameter(final String key, final Object value)
	{
		// The method is checked on each call, so the HTTP method must be set before parameters are
		// added. Parameters added while it is GET go to the regular parameters and never reach the
		// json body.
		if (HTTP_METHOD.POST.equals(getHttpMethod()) || HTTP_METHOD.PUT.equals(getHttpMethod()))
		{
			// for Post, we add all parameter in json format, and then send it all in on time
			WebServiceUtils.addJSONParameter(jsonRequestParameters, key, value);
		}
		else
		{
			super.addParameter(key, value);
		}
	}

    /**
     * Tells whether a single json parameter is encapsulated when building the json body.
     *
     * @return by default false
     */
    protected boolean encapsulateSingleJSONParameter()
    {
        return false;
    }

	@Override
	protected MediaType getMediaType()
	{
		return MEDIA_TYPE_JSON;
	}

	@Nullable
	@Override
	protected RequestBody getRequestBody()
	{
		RequestBody body = null;
		// Methods that don't permit a body return null, even when json parameters exist.
		if (HttpMethod.permitsRequestBody(getHttpMethod().toString()))
		{
			// manage json for POST method:
			if (jsonRequestParameters != null && !jsonRequestParameters.isEmpty())
			{
				try
				{
					// A JSONException fails the call, so start() reports it to the listener
					// instead of sending the request without its parameters.
					body = RequestBody.create(getMediaType(), WebServiceUtils.getJsonParameters(jsonRequestParameters, encapsulateSingleJSONParameter()));
				}
				catch (JSONException e)
				{
					throw new IllegalStateException(e);
				}
			}

			if (body == null && HttpMethod.requiresRequestBody(getHttpMethod().toString()))
			{
				// Empty body with no media type, for methods that require a body but have no json
				// parameters.
				body = RequestBody.create(null, new byte[0]);
			}
		}
		return body;
	}
}
