package com.ei.webservice;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Consumes the response of a web service. The body must be read before this method returns.
 */
public interface DealWithResponseStrategyInterface
{
	void onResponse(WebService ws, Call call, Response response) throws Exception;
}
