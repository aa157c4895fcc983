package com.ei.smm.controls.fragments.template;

import com.ei.smm.controls.fragments.common.SMMFragCommonImpl;
import com.ei.spidengine.controls.templates.SpidWebViewFragmentTemplate;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.WebServiceException;

/**
 * Web view fragment that hands the error-reload layout and web-service callbacks to a
 * shared SMMFragCommonImpl, so it behaves like the detail, form and list templates.
 */
public class SMMWebViewTemplate extends SpidWebViewFragmentTemplate
{
	private final SMMFragCommonImpl commonFragImpl = new SMMFragCommonImpl(this);

	@Override
	public int getErrorReloadLayoutId()
	{
		return commonFragImpl.getErrorReloadLayoutId();
	}

	@Override
	public boolean willDisplayASpidView()
	{
		return commonFragImpl.willDisplayASpidView();
	}

	@Override
	public void onError(WebServiceException exception, WebService webService)
	{
		commonFragImpl.onError(exception, webService);
		super.onError(exception, webService);
	}

	@Override
	public void onServiceStarted(WebService webservice)
	{
		commonFragImpl.onServiceStarted(webservice);
		super.onServiceStarted(webservice);
	}

	@Override
	public void onServiceFinished(WebService webService)
	{
		commonFragImpl.onServiceFinished(webService);
		super.onServiceFinished(webService);
	}
}
