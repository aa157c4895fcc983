package com.ei.webservice;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A body (a form, or a multipart body through EIMultiPartBody) sent with the media type of the service.
 */
class EIFormBody extends RequestBody
{
	protected final RequestBody body;
	protected final MediaType mediaType;

	EIFormBody(RequestBody body, MediaType mediaType)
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
