/*
 * Builds and queues a Volley POST to the address service that carries a user number, modify time,
 * query type and start/end range as XML. The constructor resolves the endpoint against a server
 * address read from preferences and appends the account's session id as a query parameter. It adds
 * a Cookie header from buildHttpHeader and a body from buildPostData. Both helpers are static
 * because they run inside the super(...) call, before the instance exists. sendRequest then hands
 * the instance to the shared queue.
 */
package com.evledex.thinkmail.lib.manager;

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

public class IncrementGetContactControl extends StringRequest {
	
	protected final RequestBuilder rb = new RequestBuilder();
	public static String url = "http://addrapi.mail.provider.example/QueryIncrementContacts";
	public String sid;
	
	public IncrementGetContactControl(Context context,Account account,String email,Response.Listener<String> request,Response.CommonListener errorListener, Object... data) {
		// The session id is derived from account.getEmail(), not from the email parameter. It is
		// computed here and again inside buildHttpHeader.
		super(Method.POST, UMCAndMiddleWareLoginUtils.resolveAddressUrl(Mail139SharedPreferences.getInstance().get(context,
				UMCAndMiddleWareLoginUtils.MAIL139_SERVER_KEY), url)+"?sid="+LibCommon.buildHttpSid(context, account.getEmail()), buildHttpHeader(context,account.getEmail()), buildPostData(data).toString(), request, errorListener,false,false);
	}
	
	/**
	 * The cookie is the stored login cookie, then cookiepartid=12, then a cookie named Os_SSO_
	 * plus the sid. Its value is the first 32 characters of an MD5 of the sid joined with a fixed
	 * suffix. A missing "cookie" entry is appended as the text "null". A digest shorter than 32
	 * characters makes subSequence throw.
	 */
	public static HashMap<String, String> buildHttpHeader(Context context,String email) {
		String sid = LibCommon.buildHttpSid(context, email);
		HashMap<String, String> map = LibCommon.getLoginStringValueMap(context,email);
		HashMap<String, String> header = new HashMap<String, String>();
		StringBuffer sb = new StringBuffer();
		String os_sso = Md5Coder.md5(sid+ "SSO_SALT_PLACEHOLDER");
		sb.append(map.get("cookie")).append(";").append("cookiepartid=12;").append("Os_SSO_"+sid).append("=").append(os_sso.subSequence(0, 32));
		header.put("Cookie", sb.toString());
		return header;
	}	
	
	protected Request addRequest() {
		VolleyConnectManager.addRequest(this);
		return this;
	}
	
	/**
	 * Returns this same request after it is queued.
	 */
	public Request sendRequest() {
		return addRequest();
	}
	
	/**
	 * Reads data[0] to data[4] in order as user number, modify time, query type, start and end.
	 * Fewer than five elements throws ArrayIndexOutOfBoundsException, and a non-String element
	 * throws ClassCastException. Values are inserted as they are, so data {"u","t","1","0","99"}
	 * yields <UserNumber>u</UserNumber> through <End>99</End>.
	 */
	private static String buildPostData(Object... data){
		StringBuffer sb = new StringBuffer();
		 sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		 sb.append("<QueryIncrementContacts>");
		 
		 sb.append("<UserNumber>" + (String) data[0] + "</UserNumber>");
		 sb.append("<ModifyTime>" + (String) data[1] + "</ModifyTime>");
		 sb.append("<QueryType>" + (String) data[2] + "</QueryType>");
		 sb.append("<Start>" + (String) data[3] + "</Start>");
		 sb.append("<End>" + (String) data[4] + "</End>");
		 sb.append("</QueryIncrementContacts>");
	                
		return sb.toString();
	}	
}
