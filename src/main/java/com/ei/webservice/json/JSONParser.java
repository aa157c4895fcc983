package com.ei.webservice.json;

import com.ei.webservice.WebServiceResponse;

import java.io.IOException;

/**
 * Parses the whole JSON text of a response, usually with {@link JSONUtils#getEIGsonParser()},
 * and keeps the resulting response.
 */
public abstract class JSONParser<T extends WebServiceResponse>
{
	public abstract void parseWebServiceResponse(String json) throws IOException;

	/**
	 * @return the response read by the last parse, null before it
	 */
	public abstract T getWebServiceResponse();
}
