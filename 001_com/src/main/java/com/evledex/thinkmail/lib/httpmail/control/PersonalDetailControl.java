/*
 * Fetches one contact's details from the address-book service by posting a small XML document, and
 * turns the JSON reply into a ContactInfoBean delivered to observers. It overrides addRequest to
 * choose its own URL, XML body and cookie header, which is why buildNode returns null.
 * handleResponse first checks errorCode for session and password cases. It then requires
 * ResultCode "0" and a non-empty ContactsInfo array, whose first element goes through parseData.
 * Every path except the session and password cases ends in one notifyObservers call with a Result.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.helper.Mail139SharedPreferences;
import com.evledex.thinkmail.lib.helper.UMCAndMiddleWareLoginUtils;
import com.evledex.thinkmail.lib.data.contact.ContactInfoBean;
import com.evledex.thinkmail.lib.helper.net.BaseJsonRequest;
import com.evledex.thinkmail.lib.helper.net.VolleyConnectManager;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;
import com.evledex.thinkmail.lib.util.Md5Coder;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDetailControl extends BaseRequestControl {
	public PersonalDetailControl(Context c, Account account) {
		super(c, account);
	}

	@Override
	public int requestMethod() {
		return Request.Method.POST;
	}

	/**
	 * Builds a single Cookie header from the stored login cookie, a fixed cookiepartid entry and
	 * an Os_SSO_<sid> entry derived from the sid.
	 */
	public static HashMap<String, String> buildHttpHeader(Context context,
			String accout) {
		String httpSid = LibCommon.buildHttpSid(context, accout);
		HashMap<String, String> infoMap = LibCommon.getLoginStringValueMap(
				context, accout);
		HashMap<String, String> header = new HashMap<String, String>();
		StringBuffer cookie = new StringBuffer();
		// Adding the int to the String appends its decimal digits, so for sid "abc" the hashed
		// text is "abc2930483"; subSequence(0, 32) keeps the first 32 characters and throws if the
		// hash is shorter.
		String temp = Md5Coder.md5(httpSid + 2930483);
		cookie.append(infoMap.get("cookie")).append(";")
				.append("cookiepartid=12;").append("Os_SSO_").append(httpSid)
				.append("=").append(temp.subSequence(0, 32));
		header.put("Cookie", cookie.toString());
		return header;
	}

	@Override
	protected Request addRequest() {
		// 添加url
		String url = UMCAndMiddleWareLoginUtils.resolveAddressUrl(Mail139SharedPreferences.getInstance().get(ThinkMailSDKManager.instance, UMCAndMiddleWareLoginUtils.MAIL139_SERVER_KEY),
				"http://smsrebuild1.mail.10086.cn/addrsvr/QueryContactsAndGroup");
		String str = null;
		// When params is null, str stays null and is passed as the body.
		if (params != null) {
			String xmlStr = buildPostData(params);
			str = xmlStr.toString();
		}
		BaseJsonRequest request = rb.newRequest(url,
				requestMethod(), this, this,
				buildHttpHeader(c, account.getEmail()), str);
		request.setShouldCache(false);
		request.setShouldPostGZip(false);
		VolleyConnectManager.addRequest(request);
		return request;
	}

	@Override
	public BodyNode buildNode(Object... params) {
		return null;
	}

	/**
	 * Wraps params[0], which must be a String, as the SerialId of a QueryContactsAndGroup
	 * document.
	 */
	private String buildPostData(Object... params) {
		// XML赋值
		String data = "<QueryContactsAndGroup>   <SerialId>" + (String) params[0]
				+ "</SerialId>  </QueryContactsAndGroup>";
		return data;
	}

	@Override
	public Object parseData(String json) {
		Gson gson = new Gson();
		ContactInfoBean contactInfo = gson.fromJson(json,
				ContactInfoBean.class);
		Log.e("--test--", json);
		return contactInfo;
	}

	@Override
	public String errorMsg() {
		return ThinkMailSDKManager.instance
				.getString("msg_add_label_failed");
	}

	@Override
	public void handleResponse(JSONObject response) {
		Result result = new Result();
		try {
			// Codes 2200002, 2012 and 2026 call login() and return without notifying observers;
			// 2200019 sends an ordered broadcast carrying the account email and also returns
			// without a Result. Any other errorCode falls through to the ResultCode check.
			if (response.has("errorCode")) {
				int errorCode = response.getInt("errorCode");
				Log.d(tag, "errorCode-->" + errorCode);
				switch (errorCode) {
				// 登录失效
				case 2200002:// 会话id不存在或失效
				case 2012:// 未登录、会话失效
				case 2026:
					login();
					return;
				// 需要修改密码
				case 2200019:
					try {
						Context context = ThinkMailSDKManager.instance
								.getApplication().getApplicationContext();
						Intent intent = new Intent();
						intent.setAction(LibCommon.PASSWORD_CHANGE_ACTION);
						intent.putExtra("account", account.getEmail());
						context.sendOrderedBroadcast(intent, null);
						return;
					} catch (Exception e) {
						return;
					}
				}

			}
			Log.d(tag, response.toString());

			// getString and getJSONArray throw JSONException when the key is missing, and the
			// catch below turns that into a failed Result carrying the exception message.
			if (response.getString("ResultCode").equals("0")) {
				JSONArray mMidsJson = response.getJSONArray("ContactsInfo");
				if (mMidsJson != null && mMidsJson.length() >= 1) {
					// Only the first contact is parsed; an empty array is reported as a failure
					// with errorMsg().
					Object data = parseData(mMidsJson.get(0).toString());
					result.setData(data);
					result.setSuc(true);
					result.setMsg(ThinkMailSDKManager.instance
							.getString("success"));
				} else {
					result.setErrorStatus(1);
					result.setSuc(false);
					result.setMsg(errorMsg());
				}
			} else {
				result.setErrorStatus(1);
				result.setSuc(false);
				result.setMsg(errorMsg());
			}
		} catch (JSONException e) {
			result.setErrorStatus(1);
			result.setSuc(false);
			result.setMsg(e.getMessage());
			e.printStackTrace();
		}

		setChanged();
		notifyObservers(result);
	}
}
