/*
 * Sends a POST that adds an entry to a group on a contacts service, carrying an XML body and a
 * login cookie header. The constructor only assembles the URL, headers and body. The request goes
 * out only when sendRequest queues it through VolleyConnectManager.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.helper.Mail139SharedPreferences;
import com.evledex.thinkmail.lib.helper.UMCAndMiddleWareLoginUtils;
import com.evledex.thinkmail.lib.helper.net.VolleyConnectManager;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder;
import com.evledex.thinkmail.lib.util.Md5Coder;

import java.util.HashMap;

public class SetVipControl extends StringRequest {
	protected final RequestBuilder rb = new RequestBuilder();
	public SetVipControl(Context c, Account account, String sessionId,
			final Response.Listener<String> listener,
			final Response.CommonListener commonListener, Object... params) {
		// The URL is resolved from the server setting stored under MAIL139_SERVER_KEY together
		// with the given address, and the session id is appended as sid.
		super(Method.POST, UMCAndMiddleWareLoginUtils.resolveAddressUrl(Mail139SharedPreferences.getInstance().get(c, UMCAndMiddleWareLoginUtils.MAIL139_SERVER_KEY),
				"https://contacts.mail.example/addrsvr/AddGroupList") + "?sid=" + LibCommon.buildHttpSid(c, account.getEmail()), SetVipControl.buildHttpHeader(c,account.getEmail()),
				buildPostData(params).toString(), listener, commonListener, false, false);
	}
	
	/**
	 * The Cookie header joins the stored login cookie, cookiepartid=12 and an Os_SSO_<sid> entry.
	 * That entry's value is the first 32 characters of an MD5 of the sid plus a fixed salt. A
	 * missing "cookie" entry is appended as the text "null".
	 */
	public static HashMap<String, String> buildHttpHeader(Context context ,String email){
		String sid = LibCommon.buildHttpSid(context, email);
		HashMap<String, String> loginInfo = LibCommon.getLoginStringValueMap(
				context, email);
		HashMap<String, String> cookie = new HashMap<String, String>();
		StringBuffer sb = new StringBuffer();
		String os_sso = Md5Coder.md5(sid + "<OS_SSO_SALT>");
		sb.append(loginInfo.get("cookie")).append(";")
				.append("cookiepartid=12" + ";")
				.append("Os_SSO_" + sid).append("=")
				.append(os_sso.subSequence(0, 32));
		cookie.put("Cookie", sb.toString());
		return cookie;
	}
	
	protected Request addRequest() {
		VolleyConnectManager.addRequest(this);
		return this;
	}
	
	public Request sendRequest(){
		return addRequest();
	}
	
	/**
	 * params[0] becomes SerialId and params[1] becomes GroupId, both cast to String; GroupType is
	 * always 1 and GroupName is empty.
	 */
	private static String buildPostData(Object... params) {

		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<AddGroupList>");

		sb.append("<GroupType>").append("1").append("</GroupType>");
		sb.append("<GroupId>").append((String) params[1]).append("</GroupId>");
		sb.append("<GroupName/>");
		sb.append("<SerialId>").append((String) params[0]).append("</SerialId>");

		sb.append("</AddGroupList>");


		return sb.toString();
	}
}
