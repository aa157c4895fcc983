package com.ei.webservice;

import java.io.File;

/**
 * Listener of a web service whose response is a file to download; the download callbacks run on
 * the UI thread.
 */
public interface WebServiceDownloadListener extends WebServiceListener
{
	/**
	 * @param fileSize the size in bytes, -1 when unknown
	 */
	void onDownloadStart(WebService webService, int fileSize);

	void onDownloadProgress(WebService webService, int progress, int fileSize);

	void onDownloadFinished(WebService webService, File file, String mimeType);
}
