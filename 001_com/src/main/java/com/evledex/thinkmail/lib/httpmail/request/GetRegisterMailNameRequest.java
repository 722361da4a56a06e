/*
 * Sends a GET for the user:queryRegisterId function on the account's server, with the sid in the
 * query and headers built by LibCommon for the email. An S_OK reply stores the "var" value on the
 * account in preferences and then passes it to the listener. FA_INVALID_SESSION calls the
 * listener's onSessionValid. Any other code, a reply without "code", and network errors produce no
 * callback. The static helpers build login XML from the account in the same way as the mail list
 * request.
 */
package com.evledex.thinkmail.lib.httpmail.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.helper.net.BaseJsonRequest;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *Request to get register mail
 */
public class GetRegisterMailNameRequest extends BaseJsonRequest {
	/**
	 * Element 1 of the split user info is taken as the password and URL-decoded as UTF-8. Parse or
	 * decoding errors are printed and give an empty string.
	 */
	private static String getPasswordFromAccount(Account account) {
		try {
			URI uri = new URI(account.getStoreUri());
			return URLDecoder.decode(LibCommon.splitUserInfo(uri.getUserInfo())[1], "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return "";
	}
	private static String getPostStringFromAccount(Context context, Account account) {
		// Values are concatenated into the XML as they are, and a space precedes the XML
		// declaration.
		String body = 
				 " <?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+"  <object>"
				+"<string name=\"userId\">"+account.getEmail() +"</string>\r\n"
				+"<string name=\"password\">"+ getPasswordFromAccount(account)+"</string>\r\n"
				+"        <int name=\"authType\">0</int>\r\n"
				+"        <int name=\"passType\">0</int>\r\n"
				+"<string name=\"attrs\">RMKEY="+LibCommon.getUUid(context)+"</string>\r\n"
				+"   </object>";
		return body;
	}
	private static String getPostStringFromAccount1(Context context, Account account) {
		String body = 
				 " <?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+"  <object>"
				+"<string name=\"userId\">admin@domain-one.example</string>\r\n"
				+"<string name=\"password\">PASSWORD_PLACEHOLDER_1</string>\r\n"
				+"        <int name=\"authType\">0</int>\r\n"
				+"        <int name=\"passType\">0</int>\r\n"
				+"<string name=\"attrs\">RMKEY="+LibCommon.getUUid(context)+"</string>\r\n"
				+"   </object>";
		return body;
	}

	private static String getPostStringFromAccount2(Context context,
			Account account) {
		String body = "   <object>"
				+ "<string name=\"userId\">user@domain-two.example</string>\r\n"
				+ "<string name=\"password\">PASSWORD_PLACEHOLDER_2</string>\r\n"
				+ "        <int name=\"authType\">0</int>\r\n"
				+ "        <int name=\"passType\">0</int>\r\n"
				+ "<string name=\"attrs\">RMKEY="
				+ LibCommon.getUUid(context)
				+ "</string>\r\n" + "   </object>";
		return body;
	}

	public GetRegisterMailNameRequest(final Context context, final Account account,
			final GetRegisterMailNameRequestListener listener) {
		// concat appends the func query to the base URL chosen for the account; the sid is
		// appended after it.
		super(Request.Method.GET, 
		  LibCommon.getHttpUrlByAccount(account).concat("?func=user:queryRegisterId&sid=")
		+LibCommon.buildHttpSid(context,account.getEmail()),
				LibCommon.buildHttpHeader(context, account.getEmail()),
			new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				JSONObject  json= response;
				// The whole reply is written to the error log before anything is checked.
				Log.e("--test---", json.toString());
				try {
					String code= json.getString("code");
					// The comparison ignores case, so "s_ok" also counts as success.
					if(code.equalsIgnoreCase("S_OK")){
						// "var" is saved on the account before the listener runs, so the listener
						// already sees the updated account.
						String varJSON=json.getString("var");
						
						account.setRegisterMail(varJSON,Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()));//保存注册邮箱
						Log.e("test", varJSON);
						listener.onGetRegisterMailNameResponse(account,varJSON);
					}else if (code.equalsIgnoreCase("FA_INVALID_SESSION")) {
						listener.onSessionValid();//sessionid失效
						
					}
				} catch (JSONException e) {
					// A JSONException, for example when "code" or "var" is missing, is only
					// printed and no callback follows.
					e.printStackTrace();
				}
				
			}
		}, new Response.CommonListener() {
			
			@Override
			public void onProccessResponse(int dataSize) {
				
			}
			
			@Override
			public void onProccessPost(int totalSize, int newProgress) {
				
			}
			
			// Network errors are ignored here, so the listener is never told about them.
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		});
	}
}
