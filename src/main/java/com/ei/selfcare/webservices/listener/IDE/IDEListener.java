package com.ei.selfcare.webservices.listener.IDE;

import com.ei.webservice.WebServiceListener;

/**
 * Listener of the identification service.
 */
public interface IDEListener extends WebServiceListener
{
	/**
	 * Called once the credentials are accepted.
	 *
	 * @param verStatus version status of the application, -1 when not sent
	 * @param verMsg    version message, or null
	 * @param verUrl    URL of the newer version, or null
	 */
	void onIDEResponse(int verStatus, String verMsg, String verUrl);
}
