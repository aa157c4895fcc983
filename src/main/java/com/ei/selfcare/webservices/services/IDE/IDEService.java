/*
 * Sends a version-status request carrying the user name, password, application version and
 * web-service version 2, then parses the XML reply with IDEXmlParser. When parsing succeeds, the
 * parsed status, message and URL are passed to the IDE listener through publishHandler, so the
 * callback runs on that handler's thread rather than during parsing.
 */
package com.ei.selfcare.webservices.services.IDE;

import com.ei.selfcare.webservices.SelfcareWebservice;
import com.ei.selfcare.webservices.listener.IDE.IDEListener;
import com.ei.selfcare.webservices.xml.IDEXmlParser;
import com.ei.webservice.xml.XmlUtils;

import org.xml.sax.InputSource;

/**
 * Describes a service that gets the version status of the application.<br>
 *
 */
public class IDEService extends SelfcareWebservice {

    private final IDEListener ideListener;

    /**
     * The first parameter must contain this service url.
     *
     * @param url
     * @param userName
     * @param password
     * @param applicationVersion
     * @param listener
     */
    public IDEService(String url, String userName, String password, String applicationVersion, final IDEListener listener) {
        super(url, listener);
        this.ideListener = listener;
        this.addParameter("_cm_user", userName);
        this.addParameter("_cm_pwd", password);
        this.addParameter("_appversion", applicationVersion);
        this.addParameter("_wsversion", "2");
    }

    @Override
    public boolean parseResponse(InputSource source) {
        final IDEXmlParser parser = new IDEXmlParser();

        // XmlUtils parses the reply and reports errors to the listener; a false result skips the
        // success callback below.
        boolean noErrorOccurred = XmlUtils.parseInputSourceAndHandleErrorsAndDefaultMessages(parser, source, ideListener, this);
        if (noErrorOccurred) {
            publishHandler.post(new Runnable() {
                public void run() {
                    // Checked inside the posted task because a null listener is accepted by the
                    // constructor.
                    if (ideListener != null) {
                        ideListener.onIDEResponse(parser.ver_status, parser.ver_msg, parser.ver_url);
                    }
                }
            });
        }

        return noErrorOccurred;
    }

    @Override
    public boolean needsAuthentication() {
        return false;
    }

}
