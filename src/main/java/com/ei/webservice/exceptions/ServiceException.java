package com.ei.webservice.exceptions;

/**
 * The server answered with an error return code.
 */
public class ServiceException extends WebServiceException
{
	public final int resultCode;
	/**
	 * The server's message, may be null.
	 */
	public final String resultMessage;

	public ServiceException(int resultCode, String resultMessage, Throwable cause)
	{
		super(resultMessage, cause);
		this.resultCode = resultCode;
		this.resultMessage = resultMessage;
	}
}
