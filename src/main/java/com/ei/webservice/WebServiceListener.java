package com.ei.webservice;

import com.ei.webservice.exceptions.WebServiceException;

/**
 * Callbacks of a {@link WebService}, posted on the thread that started it.
 */
public interface WebServiceListener
{
	void onServiceStarted(WebService webService);

	void onServiceFinished(WebService webService);

	void onError(WebServiceException e, WebService webService);
}
