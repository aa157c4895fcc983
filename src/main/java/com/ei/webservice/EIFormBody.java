package com.ei.webservice;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A form body sent with the media type of the service.
 */
class EIFormBody extends RequestBody
{
	private final FormBody body;
	private final MediaType mediaType;

	EIFormBody(FormBody body, MediaType mediaType)
	{
		this.body = body;
		this.mediaType = mediaType;
	}

	@Override
	public MediaType contentType()
	{
		return mediaType != null ? mediaType : body.contentType();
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
