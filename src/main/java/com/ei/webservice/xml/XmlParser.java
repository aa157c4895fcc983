package com.ei.webservice.xml;

import com.ei.webservice.WebServiceResponseInterface;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base SAX handler of XML responses. Text is added to {@link #buffer}, which subclasses reset
 * and read; they fill {@link #returnCode} and {@link #returnMessage} from the response.
 */
public abstract class XmlParser extends DefaultHandler implements WebServiceResponseInterface
{
	/**
	 * Text read since the last reset, null when none.
	 */
	protected String buffer = null;
	/**
	 * -1 while the response gave no return code.
	 */
	protected int returnCode = -1;
	protected String returnMessage = null;

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		String text = new String(ch, start, length);
		buffer = buffer == null ? text : buffer + text;
	}

	@Override
	public int getReturnCode()
	{
		return returnCode;
	}

	@Override
	public String getMessage()
	{
		return returnMessage;
	}
}
