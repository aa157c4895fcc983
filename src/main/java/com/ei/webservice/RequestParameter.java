/*
 * Holds one request parameter, either as a plain name/value pair or as a file part with content
 * type, bytes and file name; a null contentType marks the plain form.
 */
package com.ei.webservice;

import android.support.annotation.NonNull;

import okhttp3.MediaType;

public class RequestParameter
{
    public @NonNull
    String name;

    public MediaType contentType;
    public byte[] data;
    public String filename;
    public Object value;

    public RequestParameter(@NonNull String name, Object value)
    {
        this.name = name;
        this.value = value;
        this.contentType = null;
        this.data = null;
        this.filename = null;
    }

    public RequestParameter(@NonNull String name, MediaType contentType, byte[] data, String filename)
    {
        this.name = name;
        this.value = null;
        this.contentType = contentType;
        this.data = data;
        this.filename = filename;
    }
}
