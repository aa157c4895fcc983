package com.ei.webservice.exceptions;

/**
 * The device has no network connectivity.
 */
public class NetworkException extends WebServiceException
{
	public NetworkException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
