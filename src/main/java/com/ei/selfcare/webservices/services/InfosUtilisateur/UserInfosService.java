/*
 * Requests the user's information over GET with authentication, sending web-service version 1, the
 * stored device id and the application version. The JSON reply is parsed by UserInfosParser, and
 * on success the parsed response is posted to the listener through publishHandler.
 */
package com.ei.selfcare.webservices.services.InfosUtilisateur;

import com.ei.EIApplication;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.webservices.SelfcareWebservice;
import com.ei.selfcare.webservices.json.InfosUtilisateur.UserInfosParser;
import com.ei.selfcare.webservices.listener.InfosUtilisateur.UserInfosListener;
import com.ei.utils.ManifestUtils;
import com.ei.webservice.WebService;
import com.ei.webservice.json.JSONUtils;

import org.xml.sax.InputSource;

/**
 * REST Webservice for getting user informations
 */

public class UserInfosService extends SelfcareWebservice {
    public UserInfosService(String url, final UserInfosListener listener) {
        super(url, listener);
        this.addParameter("_wsversion", 1);
        this.addParameter("deviceId", SelfcarePreferences.getDeviceId());
        // A leading "V" is stripped, so a manifest version name of "V3.2" is sent as "3.2"; a null
        // version name is passed to addParameter unchanged.
        String appVersion = ManifestUtils.getVersionName(EIApplication.getResourcesContext());
        if (appVersion != null) {
            if (appVersion.startsWith("V")) {
                appVersion = appVersion.substring(1);
            }
        }
        this.addParameter("appVersion", appVersion);

        // The field is public and read again when the posted callback runs, so reassigning it
        // before then changes who receives the result.
        this.listener = listener;
    }


    public UserInfosListener listener;

    @Override
    public boolean parseResponse(InputSource source) {

        final UserInfosParser parser = new UserInfosParser();

        boolean noErrorOccured = JSONUtils.parseInputSourceAndHandleErrorsAndDefaultMessages(parser, source, listener, this);
        if (noErrorOccured) {
            publishHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onUserInfosResponse(UserInfosService.this, parser.getWebServiceResponse());
                    }
                }
            });
        }

        return noErrorOccured;
    }

    @Override
    public WebService.HTTP_METHOD getHttpMethod() {
        return WebService.HTTP_METHOD.GET;
    }

    @Override
    public boolean needsAuthentication() {
        // Overrides the selfcare base class default, so this service requires authentication.
        return true;
    }
}
