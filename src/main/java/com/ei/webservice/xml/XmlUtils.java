package com.ei.webservice.xml;

import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceListener;
import com.ei.webservice.exceptions.ServiceException;
import com.ei.webservice.exceptions.SessionException;
import com.ei.webservice.exceptions.WebServiceException;
import com.ei.webservice.exceptions.XmlParserException;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class XmlUtils
{
	/**
	 * Parses the XML with the parser (namespace aware, so handlers see local names) and checks its
	 * return code the way JSONUtils does: parse failure, success code, custom exception, expired
	 * or new-session code, then a ServiceException with the server's message. Errors go to the
	 * listener of the web service.
	 *
	 * @return true when the response was parsed and its return code means success
	 */
	public static boolean parseInputSourceAndHandleErrorsAndDefaultMessages(XmlParser parser, InputSource source, WebServiceListener listener, WebService webService)
	{
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(source, parser);
		}
		catch (Exception e)
		{
			webService.notifyErrorToListener(new XmlParserException(e.getMessage(), e), webService);
			return false;
		}

		int returnCode = parser.getReturnCode();
		if (webService.isReturnCodeSuccess(returnCode))
		{
			return true;
		}
		WebServiceException customException = webService.handleCustomWebServiceException(parser);
		if (customException != null)
		{
			webService.notifyErrorToListener(customException, webService);
		}
		else if ((webService.getExpireReturnCode() != null && webService.getExpireReturnCode() == returnCode)
				|| webService.isReturnCodeRequestingNewSession(returnCode))
		{
			webService.notifyErrorToListener(new SessionException(parser.getMessage(), null), webService);
		}
		else
		{
			webService.notifyErrorToListener(new ServiceException(returnCode, parser.getMessage(), null), webService);
		}
		return false;
	}
}
