/*
 * Builds and sends a Volley POST that queries user information for one user number. The URL
 * carries a session id built from the account's email and asks for JSON. The header carries a
 * Cookie built from stored login data plus an MD5-derived SSO token. The body is a small XML
 * document. Call sendRequest to queue it with VolleyConnectManager.
 */
package com.evledex.thinkmail.lib.manager;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.helper.net.VolleyConnectManager;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder;
import com.evledex.thinkmail.lib.util.Md5Coder;

import java.util.HashMap;

public class UserHeadPhoteControl extends StringRequest{

	public static String url = "http://smsrebuild1.mail.example/addrsvr/QueryUserInfo?";
	public String sid;
	protected final RequestBuilder rb = new RequestBuilder();

	public UserHeadPhoteControl(Context context,Account account, String sid,
			Response.Listener<String> listener,
			Response.CommonListener commonListener,
			Object... params) {
		
		super(Method.POST,url+"sid=" + LibCommon.buildHttpSid(context, account.getEmail()) + "&formattype=json",
				buildHttpHeader(context, account.getEmail()),
				buildPostData(params).toString(), listener, commonListener, false, false);
	}

	public static HashMap<String, String> buildHttpHeader(Context context,
			String account) {
		// Recomputes the same sid that the constructor puts in the URL, so the cookie token and
		// the query string match.
		String sid = LibCommon.buildHttpSid(context, account);
		HashMap<String, String> loginInfo = LibCommon
				.getLoginStringValueMap(context, account);
		HashMap<String, String> cookie = new HashMap<String, String>();
		StringBuffer sb = new StringBuffer();
		
		String os_sso = Md5Coder.md5(sid + "2930483");
		// Cookie value is the stored login cookie, then cookiepartid=12, then Os_SSO_<sid>=
		// followed by the first 32 characters of the MD5 of the sid with a fixed suffix.
		sb.append(loginInfo.get("cookie")).append(";")
				.append("cookiepartid=12;").append("Os_SSO_")
				.append(sid).append("=").append(os_sso.subSequence(0, 32));

		cookie.put("Cookie", sb.toString());
		return cookie;
	}
	
    protected Request addRequest() {
        // Queues this request and returns it.
        VolleyConnectManager.addRequest(this);
        return this;
    }
	
	public Request sendRequest(){
		return addRequest();
	}
	
	private static String buildPostData(Object... params){
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<QueryUserInfo>");
		// params must hold at least one element, and the first must be a String. An empty array
		// throws ArrayIndexOutOfBoundsException; another type throws ClassCastException.
		String userNumber = (String)params[0];
		// htmlEncode escapes characters such as < and & so the number cannot break the XML
		// element.
		sb.append("<UserNumber>" + (userNumber == null ? null : TextUtils.htmlEncode(userNumber)) + "</UserNumber>");
		sb.append("</QueryUserInfo>");
		return sb.toString();
	}
}
