/*
 * A Volley request that sends a GET or a POST, parses the JSON reply into the given entity class
 * with Gson, and hands the entity to the listener only when the entity reports success. An
 * invalid-session reply starts a separate login request with the stored account. If that login
 * returns S_OK, the new sid and key are saved into preferences. In either case this request then
 * ends with an AuthFailureError. Any other failed reply becomes a generic VolleyError, passed on
 * through super.deliverError.
 */
package com.evledex.thinkmail.lib.httpmail.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.helper.net.BaseJsonRequest;
import com.evledex.thinkmail.lib.helper.net.HttpUrlHelper;
import com.evledex.thinkmail.lib.helper.net.HttpXmlBuilder;
import com.evledex.thinkmail.lib.helper.net.VolleyConnectManager;
import com.evledex.thinkmail.lib.httpmail.control.entity.BaseEntity;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 发送请求的基类
 * 
 * @param <T> 返回entity类型
 */
public class BaseRequest<T extends BaseEntity> extends Request<T> {

	/**
	 * GET constructor: mBody stays null, so getBody falls back to the superclass body.
	 */
	public BaseRequest(String url, Account account, Class<T> clazz, Map<String, String> headers, Response.Listener<T> listener,
			Response.CommonListener commonListener) {

		super(Method.GET, url, commonListener);

		this.mAccount = account;

		this.clazz = clazz;
		this.headers = headers;
		this.listener = listener;
	}

	/**
	 * POST constructor: the body string is later sent as raw bytes, and clazz is the type Gson
	 * builds from the reply.
	 */
	public BaseRequest(String url, Account account, Class<T> clazz, Map<String, String> headers, String body,
			Response.Listener<T> listener, Response.CommonListener commonListener) {
		super(Method.POST, url, commonListener);

		this.mAccount = account;
		this.mBody = body;

		this.clazz = clazz;
		this.headers = headers;
		this.listener = listener;
	}

	private final Class<T> clazz;
	private final Map<String, String> headers;
	private final Response.Listener<T> listener;
	private Account mAccount;
	private String mBody;

	private final Gson gson = new Gson();

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A null map keeps the superclass defaults. Otherwise the given map is returned as it is,
		// so a Cookie set by the builder goes out unchanged.
		return headers != null ? headers : super.getHeaders();
	}

	@Override
	protected void deliverResponse(T response) {
		// A null entity, such as Gson produces for an empty reply, is dropped without calling
		// either the listener or the error path.
		if (response == null) {
			return;
		}

		if (response.isSuccess()) {
			listener.onResponse(response);
		} else {

			// Session expiry does not go straight to the error path; login() reports the error
			// only after its own request has replied.
			if (response.isInvalidSession()) {
				login();
			} else {
				deliverError(new VolleyError("request failed"));
			}

		}

	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {

		return super.getParams();
	}

	@Override
	public String getBodyContentType() {

		return super.getBodyContentType();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// String.getBytes() uses the platform default charset, not one taken from the content
		// type.
		return mBody != null ? mBody.getBytes() : super.getBody();
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> resultResponse = null;
		try {
			// The charset comes from the Content-Type header via HttpHeaderParser. Cache headers
			// are attached so Volley can cache the parsed entity.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			resultResponse = Response.success(gson.fromJson(jsonString, clazz), HttpHeaderParser
					.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Both an unknown charset and malformed JSON become a ParseError; other runtime
			// exceptions are not caught here.
			resultResponse = Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			resultResponse = Response.error(new ParseError(e));
		}
		return resultResponse;
	}

	@Override
	protected VolleyError parseNetworkError(VolleyError volleyError) {
		return super.parseNetworkError(volleyError);
	}

	@Override
	public void deliverError(VolleyError error) {

		super.deliverError(error);
	}

	/**
	 * 重新登录
	 */
	private void login() {

		// The login request is queued on its own and does not replay this request afterwards.
		final BaseJsonRequest request = new BaseJsonRequest(HttpUrlHelper.getUrlWithFunc("http://mail.alpha.example/RmWeb/mail",
				"user:login"), HttpXmlBuilder.buildLoginXml(mAccount),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							Object code = response.get("code");
							// Only an S_OK code stores the new sid and the "attrs" value. That
							// value is saved as the rm key, which the builder later reads for the
							// Cookie header.
							if ("S_OK".equals(code)) {
								Preferences preferences = Preferences.getPreferences(ThinkMailSDKManager.instance
										.getApplication());
								JSONObject var = response.getJSONObject("var");
								String sid = var.getString("sid");
								String rmKey = var.getString("attrs");
								mAccount.setSessionId(preferences, sid);
								mAccount.setRmkey(preferences, rmKey);
							}
						} catch (Exception e) {
							// ignore
						}
						// Runs whether or not the login succeeded, so once the login replies this
						// request always ends in AuthFailureError.
						deliverError(new AuthFailureError("session expired"));
					}
				}, new Response.CommonListener() {
					@Override
					public void onProccessResponse(int dataSize) {

					}

					@Override
					public void onProccessPost(int totalSize, int newProgress) {

					}

					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed login passes its own error on to this request's error path
						// instead of the auth failure.
						deliverError(error);
					}
				});

		VolleyConnectManager.addRequest(request);
	}

}
