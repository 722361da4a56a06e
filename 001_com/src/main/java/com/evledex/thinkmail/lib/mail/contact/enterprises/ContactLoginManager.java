/*
 * Logs a mail account in to the contact service and hands the resulting session id to a listener.
 * startLogin posts an XML body built from the email and password to the account's login URL. On an
 * HTTP success it parses the JSON reply for a session id, stores it in mSid and calls
 * loginSuccess; a failed parse or a network failure calls loginFailed. The static getFileFromBytes
 * is a separate helper that writes a string's bytes to a file path.
 */
package com.evledex.thinkmail.lib.mail.contact.enterprises;

import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.helper.net.HttpClientManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ContactLoginManager {

	private Account mAccount;
	String mEmail, mPassword;
	/**
	 * Written only by parseSessionIdFromJson after a successful reply, so it stays null until a
	 * login has succeeded.
	 */
	String mSid;

	/**
	 * Shared by every instance through the static field.
	 */
	private static AsyncHttpClient client = HttpClientManager.getHttpClient();
	ContactLoginListrener mContactLoginListrener;

	public interface ContactLoginListrener {
		public void loginSuccess(String sid, String email);

		public void loginFailed();
	}

	public ContactLoginManager(String email, String password, Account account, ContactLoginListrener contactLoginListrener) {
		this.mContactLoginListrener = contactLoginListrener;
		this.mEmail = email;
		this.mPassword = password;
		this.mAccount = account;
	}

	/**
	 * Runs asynchronously, so the listener fires later. If the request body cannot be encoded, the
	 * exception is only logged and neither listener method is called.
	 */
	public void startLogin() {
		try {
			Log.e("ContactLoginManager", "startLogin");
			client.post(null, ContactServer.getLoginUrl(mAccount), new StringEntity(ContactRequestXMLBuilder.buildLoginXml(mEmail, mPassword)), null,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] response) {
							Log.e("ContactLoginManager", "onSuccess");
							if (parseSessionIdFromJson(new String(response))) {
								mContactLoginListrener.loginSuccess(mSid, mEmail);
							} else {
								mContactLoginListrener.loginFailed();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
							Log.e("ContactLoginManager", "onFailure");
							mContactLoginListrener.loginFailed();
						}
					});
		} catch (UnsupportedEncodingException e) {
			Log.e("ContactLoginManager", "UnsupportedEncodingException");
			e.printStackTrace();
		}
	}

	private boolean parseSessionIdFromJson(String json) {
		boolean respondSuccess = false;
		JSONTokener jsonTokener = null;
		JSONObject jsonObject = null;
		if (TextUtils.isEmpty(json))
			return false;
		// The reply may carry a prefix before the JSON object; removing it lets JSONTokener see
		// the object as the first value.
		json = json.replace("GetUserAddrDataResp=", "");
		try {
			jsonTokener = new JSONTokener(json);
			// A reply whose first value is not a JSON object leaves respondSuccess false.
			Object object = jsonTokener.nextValue();
			if (object instanceof JSONObject) {
				jsonObject = (JSONObject) object;
				String respondCode = jsonObject.getString("code");
				// Matches case-insensitively on the ending, so a code of " S_OK " counts as
				// success.
				if (respondCode != null && respondCode.toLowerCase().trim().endsWith("s_ok")) {
					respondSuccess = true;
					// respondSuccess is already true here, but if "var" or any of the seven keys
					// is missing, getString throws, the catch resets it to false and mSid keeps
					// its old value.
					JSONObject jsonObjectReturn = jsonObject.getJSONObject("var");
					String sid = jsonObjectReturn.getString("sid");
					String uin = jsonObjectReturn.getString("uin");
					String corpId = jsonObjectReturn.getString("corpId");
					String roleId = jsonObjectReturn.getString("roleId");
					String resId = jsonObjectReturn.getString("resId");
					String tureName = jsonObjectReturn.getString("tureName");
					String mobileNumber = jsonObjectReturn.getString("mobileNumber");
					mSid = sid;
					Log.e("sid", "sid received");
				} else {
					respondSuccess = false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			respondSuccess = false;
		}
		return respondSuccess;
	}

	/**
	 * 将bytes写入文件
	 *
	 * @param bytes
	 * @param filepath
	 *            全路径，包括文件名
	 */
	public static File getFileFromBytes(String bytes, String filepath) {
		BufferedOutputStream stream = null;
		File file = null;
		try {
			// getBytes uses the platform default charset. With a null string the exception is
			// caught before file is set, so null is returned.
			byte[] bs = bytes.getBytes();
			file = new File(filepath);
			FileOutputStream fstream = new FileOutputStream(file);
			stream = new BufferedOutputStream(fstream);
			stream.write(bs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Errors are only logged, so a non-null File can be returned even when the write failed.
		return file;
	}

}
