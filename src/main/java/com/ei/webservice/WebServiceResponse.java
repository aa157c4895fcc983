package com.ei.webservice;

import java.io.Serializable;

/**
 * Base of the JSON responses, filled by Gson from the keys "returnCode" and "message".
 */
public class WebServiceResponse implements WebServiceResponseInterface, Serializable
{
	private int returnCode;
	private String message;

	@Override
	public int getReturnCode()
	{
		return returnCode;
	}

	@Override
	public String getMessage()
	{
		return message;
	}
}
