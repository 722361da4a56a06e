/*
 * A self-contained POST request that deletes a VIP contact group on the address-book service and
 * delivers the raw response string to the given listener. It computes the sid-bearing URL, the
 * cookie header and the XML body inside the super constructor call. sendRequest queues the request
 * itself through VolleyConnectManager. The body is a DelGroupList document naming the group and a
 * serial id.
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

/**
 * 移除VIP联系人(组)
 */
public class RemoveVipControl extends StringRequest {
	protected final RequestBuilder rb = new RequestBuilder();

	public RemoveVipControl(Context c, Account account, String sessionId,
                            Response.Listener<String> listener,
                            Response.CommonListener errorListener, Object... params) {
		// Static helpers are needed here because nothing of this instance may be used before
		// super() returns.
		super(
				Method.POST,
				UMCAndMiddleWareLoginUtils.resolveAddressUrl(Mail139SharedPreferences.getInstance().get(c, UMCAndMiddleWareLoginUtils.MAIL139_SERVER_KEY),
						"http://smsrebuild1.mail.10086.cn/addrsvr/DelGroupList")
						+ "?sid="
						+ LibCommon.buildHttpSid(c, account.getEmail()),
				buildHttpHeader(c, account.getEmail()), buildPostData(params)
						.toString(), listener, errorListener, false, false);
	}

	/**
	 * The cookie is the login cookie followed by a cookiepartid entry and an Os_SSO_<sid> entry
	 * holding the first 32 characters of the MD5 text of the sid followed by 2930483; subSequence
	 * throws if that text is shorter than 32 characters.
	 */
	public static HashMap<String, String> buildHttpHeader(Context context,
                                                          String accout) {
		String httpSid = LibCommon.buildHttpSid(context, accout);
		HashMap<String, String> infoMap = LibCommon.getLoginStringValueMap(
				context, accout);
		HashMap<String, String> header = new HashMap<String, String>();
		StringBuffer cookie = new StringBuffer();
		String temp = Md5Coder.md5(httpSid + 2930483);
		cookie.append(infoMap.get("cookie")).append(";")
				.append("cookiepartid=12;").append("Os_SSO_").append(httpSid)
				.append("=").append(temp.subSequence(0, 32));
		header.put("Cookie", cookie.toString());
		return header;
	}

	protected Request addRequest() {
		VolleyConnectManager.addRequest(this);
		return this;
	}

	/**
	 * Queues this request and returns it unchanged.
	 */
	public Request sendRequest() {
		return this.addRequest();
	}

	/**
	 * params[0] is the group id and params[1] the serial id, both Strings; GroupType is fixed at 1
	 * and GroupName is sent empty. For ("7", "42") the body contains <GroupId>7</GroupId> and
	 * <SerialId>42</SerialId>.
	 */
	private static String buildPostData(Object... params) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		buffer.append("<DelGroupList>");
		buffer.append("<GroupType>1</GroupType>");
		buffer.append("<GroupId>" + (String) params[0] + "</GroupId>");
		buffer.append("<GroupName/>");
		buffer.append("<SerialId>" + (String) params[1] + "</SerialId>");
		buffer.append("</DelGroupList>");

		return buffer.toString();
	}
}
