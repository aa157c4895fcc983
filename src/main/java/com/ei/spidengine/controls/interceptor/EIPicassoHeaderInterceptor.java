package com.ei.spidengine.controls.interceptor;

import android.os.Build;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * This Okhttp interceptor gives image and file requests the same User-Agent as the web services,
 * so the server treats them as coming from the app.
 */
public class EIPicassoHeaderInterceptor implements Interceptor
{
	@Override
	public Response intercept(Chain chain) throws IOException
	{
		// Same value as WebService.getUserAgent().
		Request request = chain.request().newBuilder()
				.header("User-Agent", "AndroidVersion:" + Build.VERSION.RELEASE + ";Model:" + Build.MODEL)
				.build();
		return chain.proceed(request);
	}
}
