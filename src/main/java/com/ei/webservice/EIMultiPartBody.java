package com.ei.webservice;

import okhttp3.MediaType;
import okhttp3.MultipartBody;

/**
 * A multipart body sent with the media type of the service, completed with the body's boundary
 * when the type has none.
 */
class EIMultiPartBody extends EIFormBody
{
	EIMultiPartBody(MultipartBody body, MediaType mediaType)
	{
		super(body, mediaType);
	}

	@Override
	public MediaType contentType()
	{
		if (mediaType == null || mediaType.toString().contains("boundary="))
		{
			return super.contentType();
		}
		return MediaType.get(mediaType + "; boundary=" + ((MultipartBody) body).boundary());
	}
}
