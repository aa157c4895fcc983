package com.ei.spidengine.webservice;

import com.ei.spidengine.webservice.common.SpidWebServiceInterface;
import com.ei.webservice.WebServiceListener;

/**
 * Listener of a Spid call. On top of the web service callbacks, it receives the parsed response
 * together with the service that produced it.
 */
public interface SpidWebServiceListener extends WebServiceListener
{
	/**
	 * Called on the thread that started the call once the answer is parsed and successful.
	 *
	 * @param response the parsed answer, with its source link set
	 * @param service  the service that made the call
	 */
	void onSpidServiceResponse(SpidResponse response, SpidWebServiceInterface service);
}
