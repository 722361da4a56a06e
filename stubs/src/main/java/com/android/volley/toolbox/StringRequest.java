/*
 * Stand-in for the text request of the app's volley fork, which no registry serves. It comes before
 * the served volley jar on the class path and replaces that jar's StringRequest with the fork's
 * form: a request with its own headers and body whose reply is handed on as text, and whose error
 * callback also hears its progress.
 */
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class StringRequest extends Request<String> {

    private final Map<String, String> headers;
    private final String body;
    private final Response.Listener<String> listener;

    /** headers and body may be null: then the request sends none of its own. */
    public StringRequest(int method, String url, Map<String, String> headers, String body,
            Response.Listener<String> listener, Response.CommonListener commonListener,
            boolean shouldCache, boolean shouldPostGZip) {
        super(method, url, commonListener);
        this.headers = headers;
        this.body = body;
        this.listener = listener;
        setShouldCache(shouldCache);
        setShouldPostGZip(shouldPostGZip);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (body == null) {
            return super.getBody();
        }
        try {
            return body.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String text;
        try {
            text = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            text = new String(response.data);
        }
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
