package com.ei.webservice;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A multipart body sent with the media type of the service, completed with the body's boundary
 * when the type has none.
 */
class EIMultiPartBody extends RequestBody
{
	private final MultipartBody body;
	private final MediaType mediaType;

	EIMultiPartBody(MultipartBody body, MediaType mediaType)
	{
		this.body = body;
		this.mediaType = mediaType;
	}

	@Override
	public MediaType contentType()
	{
		if (mediaType == null)
		{
			return body.contentType();
		}
		if (mediaType.toString().contains("boundary="))
		{
			return mediaType;
		}
		return MediaType.get(mediaType + "; boundary=" + body.boundary());
	}

	@Override
	public long contentLength() throws IOException
	{
		return body.contentLength();
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException
	{
		body.writeTo(sink);
	}
}
