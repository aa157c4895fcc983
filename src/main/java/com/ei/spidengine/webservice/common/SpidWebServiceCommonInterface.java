package com.ei.spidengine.webservice.common;

import android.os.Handler;
import android.view.View;

import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.webservice.RequestParameter;
import com.ei.webservice.WebService;

import java.util.List;
import java.util.UUID;

import okhttp3.OkHttpClient;

import org.xml.sax.InputSource;

/**
 * Behaviour shared by the plain and the multipart Spid web services, which hand each of these
 * calls to one implementation.
 */
public interface SpidWebServiceCommonInterface
{
	void init(SpidLink link, List<RequestParameter> postParameters, SpidWebServiceListener listener);

	void addDefaultParameters();

	void addDefaultHeaders(String url);

	/**
	 * Parses the answer and, on success, posts it to the listener through publishHandler.
	 *
	 * @return false when parsing failed or the answer reports an error
	 */
	boolean parseResponse(InputSource response, Handler publishHandler);

	View getCallingView();

	void setCallingView(View view);

	boolean isDynamicLoading();

	/**
	 * @return the link's method, or null to keep the service default
	 */
	WebService.HTTP_METHOD getHttpMethod();

	String getSpidCompleteUrl();

	String getBaseUrl();

	OkHttpClient getOkhttpClient(OkHttpClient defaultClient);

	UUID getUuid();

	boolean disableSSLChecks();

	SpidLink getSpidLink();
}
