package com.evledex.thinkmail.lib.helper.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A mail server request whose reply is one JSON object. It is a POST when it has a body, a GET
 * otherwise; the body is XML.
 */
public class BaseJsonRequest extends Request<JSONObject> {

    private final Response.Listener<JSONObject> listener;
    private final Map<String, String> headers;
    private final String body;

    public BaseJsonRequest(String url, Map<String, String> headers, String body,
            Response.Listener<JSONObject> listener, Response.CommonListener commonListener) {
        this(body == null || body.length() == 0 ? Method.GET : Method.POST, url, headers, body, listener,
                commonListener);
    }

    public BaseJsonRequest(String url, String body, Response.Listener<JSONObject> listener,
            Response.CommonListener commonListener) {
        this(url, null, body, listener, commonListener);
    }

    public BaseJsonRequest(int method, String url, Map<String, String> headers,
            Response.Listener<JSONObject> listener, Response.CommonListener commonListener) {
        this(method, url, headers, null, listener, commonListener);
    }

    private BaseJsonRequest(int method, String url, Map<String, String> headers, String body,
            Response.Listener<JSONObject> listener, Response.CommonListener commonListener) {
        super(method, url, commonListener);
        this.listener = listener;
        this.headers = headers;
        this.body = body;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        return HttpUrlHelper.CONTENT_TYPE_XML;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            return body == null || body.length() == 0 ? null : body.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return body.getBytes();
        }
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
