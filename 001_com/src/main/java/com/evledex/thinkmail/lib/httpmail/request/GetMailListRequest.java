/*
 * Builds a BaseJsonRequest for the mbox:listMessages function, with the session id for the
 * account's email placed in the query string. The static helpers turn an account into a login XML
 * document. They take the password from the user-info part of the account's store URI and the
 * RMKEY attribute from LibCommon.getUUid.
 */
package com.evledex.thinkmail.lib.httpmail.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.helper.net.BaseJsonRequest;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Request to get mail list of current user.
 */
public class GetMailListRequest extends BaseJsonRequest {
	/**
	 * Parses the store URI, splits its user info with LibCommon, and URL-decodes element 1 as
	 * UTF-8. A URI syntax error or decoding error is printed and yields an empty string.
	 */
	private static String getPasswordFromAccount(Account account) {
		try {
			URI uri = new URI(account.getStoreUri());
			return URLDecoder.decode(
					LibCommon.splitUserInfo(uri.getUserInfo())[1], "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return "";
	}

	private static String getPostStringFromAccount(Context context,
			Account account) {
		// The email, password and UUID are concatenated into the XML as they are. The string
		// starts with a space before the XML declaration.
		String body = " <?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "  <object>"
				+ "<string name=\"userId\">"
				+ account.getEmail()
				+ "</string>\r\n"
				+ "<string name=\"password\">"
				+ getPasswordFromAccount(account)
				+ "</string>\r\n"
				+ "        <int name=\"authType\">0</int>\r\n"
				+ "        <int name=\"passType\">0</int>\r\n"
				+ "<string name=\"attrs\">RMKEY="
				+ LibCommon.getUUid(context)
				+ "</string>\r\n" + "   </object>";
		return body;
	}

	private static String getPostStringFromAccount1(Context context,
			Account account) {
		String body = " <?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "  <object>"
				+ "<string name=\"userId\">admin@domain-one.example</string>\r\n"
				+ "<string name=\"password\">PASSWORD_PLACEHOLDER_1</string>\r\n"
				+ "        <int name=\"authType\">0</int>\r\n"
				+ "        <int name=\"passType\">0</int>\r\n"
				+ "<string name=\"attrs\">RMKEY="
				+ LibCommon.getUUid(context)
				+ "</string>\r\n" + "   </object>";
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

	public GetMailListRequest(final Context context, final Account account,
			final GeMailListRequestListener listener) {
		// The sid query value comes from LibCommon.buildHttpSid for the account's email. An empty
		// header map is passed to the superclass.
		super(
				"http://mail.beta.example/RmWeb/mail?func=mbox:listMessages&sid="
						+ LibCommon.buildHttpSid(context, account.getEmail()),
				new HashMap<String, String>(),
				"body",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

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

					}
				});
	}
}
