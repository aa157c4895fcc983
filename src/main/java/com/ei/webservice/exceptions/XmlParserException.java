package com.ei.webservice.exceptions;

/**
 * The response could not be parsed.
 */
public class XmlParserException extends WebServiceException
{
	public XmlParserException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
