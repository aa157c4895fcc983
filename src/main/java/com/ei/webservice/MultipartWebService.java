package com.ei.webservice;

import android.support.annotation.Nullable;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.internal.http.HttpMethod;

import okio.ByteString;

/**
 * A webservice for sending Multipart parameters. see doc of WebService.
 */

public abstract class MultipartWebService extends WebService
{
	static protected final MediaType	MEDIA_TYPE_MULTIPART_FORM	= MediaType.parse("multipart/form-data");

    /**
     * @param url
     * @param listener
     * @see WebService
     */
    public MultipartWebService(String url, WebServiceListener listener)
    {
        super(url, listener);
    }

    /**
     * @param url
     * @param listener
     * @see WebService
     */
    public MultipartWebService(String url, WebServiceListener listener, boolean disconnected)
    {
        super(url, listener, disconnected);
    }

    @Nullable
	@Override
	protected RequestBody getRequestBody()
	{
		RequestBody body = null;
		if (HttpMethod.permitsRequestBody(getHttpMethod().toString()))
		{
			// manage multi-part form:
			List<RequestParameter> requestParam = getRequestParameters();
			// Every request parameter becomes one part of a single form body, in list order.
			if (requestParam != null && !requestParam.isEmpty())
			{
				MultipartBody.Builder mpBody = new MultipartBody.Builder();
				mpBody.setType(MultipartBody.FORM);
				for (RequestParameter parameter : requestParam)
				{
					// A null contentType marks a plain value, as set by RequestParameter's
					// two-argument constructor. The value is sent in its String form, and null is
					// sent as "".
					if (parameter.contentType == null)
					{// simple text value
						mpBody.addFormDataPart(parameter.name, parameter.value == null ? "" : String.valueOf(parameter.value));
					}
					else
					{// file content
						// A file part built from the data bytes, with filename and its own content
						// type.
						mpBody.addFormDataPart(parameter.name, parameter.filename, RequestBody.create(parameter.contentType, ByteString.of(parameter.data)));
					}
				}
				// Wrapped with getMediaType(), so subclasses overriding it change the outer type.
				body = new EIMultiPartBody(mpBody.build(), getMediaType());
			}
			else if (HttpMethod.requiresRequestBody(getHttpMethod().toString()))
			{
				// Empty body for methods that require one when there are no parameters.
				body = RequestBody.create(null, new byte[0]);
			}
		}
		return body;
	}

	@Override
	protected MediaType getMediaType()
	{
		return MEDIA_TYPE_MULTIPART_FORM;
	}
}
