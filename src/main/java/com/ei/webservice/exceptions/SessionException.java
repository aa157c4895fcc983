package com.ei.webservice.exceptions;

/**
 * The session has expired or the user is not authenticated.
 */
public class SessionException extends WebServiceException
{
	public SessionException()
	{
		super();
	}

	public SessionException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
