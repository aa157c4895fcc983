package com.ei.webservice.exceptions;

/**
 * Root of the errors a web service reports to its listener.
 */
public class WebServiceException extends Exception
{
	public WebServiceException()
	{
		super();
	}

	public WebServiceException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
