/*
 * SAX handler that reads the return code and message plus a version block from the status reply.
 * Each start tag clears the text buffer, and each end tag stores the buffered text in the field
 * matching the tag name. ver_status, ver_msg and ver_url are stored only while in_ver is set, that
 * is, after a ver start tag and before its end tag is handled.
 */
package com.ei.selfcare.webservices.xml;

import com.ei.webservice.xml.XmlParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class IDEXmlParser extends XmlParser {

    /**
     * Stays -1 when no ver_status is read inside a ver element.
     */
    public int ver_status = -1;
    public String ver_msg = null;
    public String ver_url = null;
    public boolean in_ver = false;

    @Override
    public void startDocument() throws SAXException {

    }

    @SuppressWarnings("unused")
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        // Clearing on each start tag means an end tag only sees text read since the latest opening
        // tag; an end tag with a null buffer is ignored.
        buffer = null;
        if ("ver".equals(localName)) {
            in_ver = true;
        }
    }

    @SuppressWarnings("unused")
    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        if (buffer != null) {
            if ("code_retour".equals(localName)) {
                try {
                    // A non-numeric return code aborts the whole parse with a SAXException.
                    this.returnCode = new Integer(buffer);
                } catch (NumberFormatException e) {
                    throw new SAXException("Error while parsing return code " + buffer);
                }
            } else if ("msg_retour".equals(localName)) {
                // Removing comments from message
                if (buffer.indexOf("<!--") != -1) {
                    // Keeps only what follows the first "-->": for "<!-- x -->Hello" the substring
                    // starts three characters past the index of "-->", giving "Hello".
                    int fin = buffer.indexOf("-->");
                    buffer = buffer.substring(fin + 3);
                }
                this.returnMessage = buffer;
            } else if ("ver".equals(localName)) {
                in_ver = false;
            } else if ("ver_status".equals(localName)) {
                if (in_ver) {
                    try {
                        this.ver_status = new Integer(buffer);
                    } catch (NumberFormatException e) {
                        throw new SAXException("Error while parsing ver_status field " + buffer);
                    }
                }
            } else if ("ver_msg".equals(localName)) {
                if (in_ver) {
                    this.ver_msg = buffer;
                }
            } else if ("ver_url".equals(localName)) {
                if (in_ver) {
                    this.ver_url = buffer;
                }
            }
        }
    }

}
