package com.ei.webservice.exceptions;

/**
 * The request could not be sent or its response not read.
 */
public class ConnectionException extends WebServiceException
{
	public ConnectionException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
