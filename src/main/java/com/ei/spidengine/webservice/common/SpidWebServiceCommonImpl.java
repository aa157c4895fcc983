package com.ei.spidengine.webservice.common;

import android.os.Handler;
import android.view.View;

import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.webservice.RequestParameter;
import com.ei.webservice.WebService;
import com.ei.webservice.json.JSONParser;
import com.ei.webservice.json.JSONUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.OkHttpClient;

import org.xml.sax.InputSource;

/**
 * Shared implementation of the Spid web services: it keeps the link, the post parameters and the
 * listener of one call, adds them to every start of the service, and turns the JSON answer into a
 * SpidResponse handed to the listener.
 */
public class SpidWebServiceCommonImpl implements SpidWebServiceCommonInterface
{
	/**
	 * Name of the post parameter that marks a live refresh of a form.
	 */
	private static final String DYNAMIC_LOADING_PARAMETER = "dynamic_loading";

	/**
	 * Name of the header that reports the Spid version of the app.
	 */
	private static final String SPID_VERSION_HEADER = "X-Spid-Version";

	private final WebService webService;
	private final SpidWebServiceInterface spidService;

	private SpidLink link;
	private final List<RequestParameter> postParameters = new ArrayList<>();
	private SpidWebServiceListener listener;
	private UUID uuid;
	private boolean dynamicLoading;
	private View callingView;

	/**
	 * @param service the Spid service this object works for
	 */
	public <T extends WebService & SpidWebServiceInterface> SpidWebServiceCommonImpl(final T service)
	{
		this.webService = service;
		this.spidService = service;
	}

	@Override
	public void init(final SpidLink link, final List<RequestParameter> postParameters, final SpidWebServiceListener listener)
	{
		this.link = link;
		this.listener = listener;
		this.uuid = UUID.randomUUID();
		if (postParameters != null)
		{
			this.postParameters.addAll(postParameters);
		}
		for (RequestParameter parameter : this.postParameters)
		{
			if (DYNAMIC_LOADING_PARAMETER.equals(parameter.name) && "true".equals(String.valueOf(parameter.value)))
			{
				this.dynamicLoading = true;
			}
		}
	}

	@Override
	public void addDefaultParameters()
	{
		// The service empties its parameters after each call, so they are added again on each
		// start. Values are turned into strings by the service, files are kept as parts.
		for (RequestParameter parameter : this.postParameters)
		{
			this.webService.addParameter(parameter);
		}
	}

	@Override
	public void addDefaultHeaders(final String url)
	{
		this.webService.addHeaderParameters(SPID_VERSION_HEADER, this.spidService.getSpidVersion());
	}

	@Override
	public boolean parseResponse(final InputSource response, final Handler publishHandler)
	{
		final SpidResponseParser parser = new SpidResponseParser();
		boolean success = JSONUtils.parseInputSourceAndHandleErrorsAndDefaultMessages(parser, response, this.listener, this.webService);
		if (success)
		{
			final SpidResponse spidResponse = parser.getWebServiceResponse();
			spidResponse.setFromLink(this.link);
			publishHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (listener != null)
					{
						listener.onSpidServiceResponse(spidResponse, spidService);
					}
				}
			});
		}
		return success;
	}

	@Override
	public View getCallingView()
	{
		return this.callingView;
	}

	@Override
	public void setCallingView(final View view)
	{
		this.callingView = view;
	}

	@Override
	public boolean isDynamicLoading()
	{
		return this.dynamicLoading;
	}

	@Override
	public WebService.HTTP_METHOD getHttpMethod()
	{
		return this.link.getMethod();
	}

	@Override
	public String getSpidCompleteUrl()
	{
		String baseUrl = getBaseUrl();
		return baseUrl == null ? this.link.getUrl() : baseUrl + this.link.getUrl();
	}

	/**
	 * Relative links are resolved against the Spid root; any other link is used as it is.
	 */
	@Override
	public String getBaseUrl()
	{
		return this.link.getType() == SpidLink.SpidLinkType.RELATIVE ? this.spidService.getSpidBaseUrl() : null;
	}

	@Override
	public OkHttpClient getOkhttpClient(final OkHttpClient defaultClient)
	{
		return defaultClient;
	}

	@Override
	public UUID getUuid()
	{
		return this.uuid;
	}

	@Override
	public boolean disableSSLChecks()
	{
		return false;
	}

	@Override
	public SpidLink getSpidLink()
	{
		return this.link;
	}

	/**
	 * Reads a whole Spid answer with the framework's Gson parser.
	 */
	private static class SpidResponseParser extends JSONParser<SpidResponse>
	{
		private SpidResponse response;

		@Override
		public void parseWebServiceResponse(final String json)
		{
			this.response = JSONUtils.getEIGsonParser().fromJson(json, SpidResponse.class);
		}

		@Override
		public SpidResponse getWebServiceResponse()
		{
			return this.response;
		}
	}
}
