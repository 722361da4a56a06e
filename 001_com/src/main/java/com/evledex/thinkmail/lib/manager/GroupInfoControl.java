/*
 * A Volley string request that posts a group query as XML to a fixed service URL. The account's
 * sid goes in the query string and is also used in the cookie. The constructor builds the URL,
 * headers and body before the request object exists. sendRequest only adds it to the shared queue
 * through VolleyConnectManager.
 */
package com.evledex.thinkmail.lib.manager;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.helper.net.VolleyConnectManager;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder;
import com.evledex.thinkmail.lib.util.Md5Coder;

import java.util.HashMap;

public class GroupInfoControl extends StringRequest {
	
	/**
	 * Read once in the constructor, with "?sid=" and the computed sid appended.
	 */
	public static String url = "http://addrapi.mail.10086.cn/QueryGroup";

	protected final RequestBuilder rb = new RequestBuilder();
	
	public String sid;

	/**
	 * params must hold at least four String values in this order: user number, add-default-group
	 * flag, address type, UIN. Fewer values throw an index error, and non-String values throw a
	 * cast error, while the request is being built.
	 */
	public GroupInfoControl(Context c, Account account, String sessionId,
			Response.Listener<String> listener, Response.CommonListener commonListener, Object... params) {
		super(Method.POST,
				new StringBuilder(String.valueOf(url)).append("?sid=")
				.append(LibCommon.buildHttpSid(c, account.getEmail())).toString(),
				buildHttpHeader(c, account.getEmail()),
				buildPostData(params).toString(), listener, commonListener,
				false, false);
	}

	/**
	 * Builds a single Cookie header from the saved login cookie, then "cookiepartid=12;", then
	 * "Os_SSO_" + sid + "=" + the first 32 characters of Md5Coder's hash of sid plus a fixed
	 * suffix. For sid "s1" the header ends "Os_SSO_s1=" followed by those 32 characters.
	 */
	public static HashMap<String, String> buildHttpHeader(Context context, String email) {
		String sid = LibCommon.buildHttpSid(context, email);
		HashMap<String, String> loginInfo = LibCommon.getLoginStringValueMap(context, email);
		HashMap<String, String> cookie = new HashMap<String, String>();
		StringBuffer sb = new StringBuffer();
	    String os_sso = Md5Coder.md5(new StringBuilder(String.valueOf(sid)).append("SSO_SALT_PLACEHOLDER").toString());
	    
	    sb.append(loginInfo.get("cookie")).append(";").append("cookiepartid=12;").append("Os_SSO_")
	      .append(sid).append("=").append(os_sso.subSequence(0, 32));
        
        cookie.put("Cookie", sb.toString());
		return cookie;
	}

	protected Request addRequest() {
		VolleyConnectManager.addRequest(this);
		return this;
	}

	/**
	 * Returns this same request after queueing it, so callers can keep it to cancel later.
	 */
	public Request sendRequest() {
		return addRequest();
	}

	/**
	 * Wraps the four params in QueryGroup elements in a fixed order, with values inserted as given
	 * and no escaping.
	 */
	private static String buildPostData(Object... params) {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<QueryGroup>");
		sb.append("<UserNumber>" + (String) params[0] + "</UserNumber>");
		sb.append("<AddDefaultGroup>" + (String) params[1] + "</AddDefaultGroup>");
		sb.append("<AddrType>" + (String) params[2] + "</AddrType>");
		sb.append("<UIN>" + (String) params[3] + "</UIN>");
		sb.append("</QueryGroup>");

		return sb.toString();
	}

}
