package com.ei.spidengine.webservice.common;

import android.view.View;

import com.ei.spidengine.bo.common.SpidLink;

import java.util.UUID;

/**
 * What every Spid web service (plain or multipart) offers, whatever WebService class it extends.
 */
public interface SpidWebServiceInterface
{
	/**
	 * @return the view that started the call, or null
	 */
	View getCallingView();

	void setCallingView(View view);

	/**
	 * @return true when the call is a live refresh of a form (dynamic_loading parameter set)
	 */
	boolean isDynamicLoading();

	/**
	 * @return the id of this call, used to measure its timings
	 */
	UUID getUuid();

	/**
	 * Cancels the call if it is running.
	 */
	void interrupt();

	/**
	 * @return the Spid protocol version reported to the server
	 */
	String getSpidVersion();

	/**
	 * @return the root URL that relative links are resolved against
	 */
	String getSpidBaseUrl();

	boolean disableSSLChecks();

	/**
	 * @return the link this service follows
	 */
	SpidLink getSpidLink();
}
