package com.ei.webservice;

/**
 * A parsed response with the server's return code and message.
 */
public interface WebServiceResponseInterface
{
	int getReturnCode();

	String getMessage();
}
