/*
 * Sends a Volley POST login request for a mail account and turns the server's JSON reply into
 * calls on a LoginRequestListener. The constructor builds the URL from the account's HTTP base
 * plus "?func=user:login", and an XML body from the account's email, the password taken from its
 * store URI and the caller's passType. On code S_OK the session id, attrs cookie and mobile number
 * are saved through LibCommon and announced in an ordered broadcast. Other codes map to localized
 * error messages, and transport failures go straight to onLoginErrorResponse.
 */
package com.evledex.thinkmail.lib.httpmail.request;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.MD5;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends StringRequest {
	// The store URI holds "::::"-separated parts; the third one is the password.
	private static String getPasswordFromAccount(Account account){
			String password="";
			 
			  // Worked example: a store URI "a::::b::::secret" splits into three parts, so the
			  // password is "secret"; a URI with fewer than three parts leaves the password as "".
			  String[] infos=account.getStoreUri().split("::::");
			  if(infos!=null&&infos.length>2)

			  {
				  password=infos[2];
			  }
			  
		return password;
		
	}

	// Escapes text placed inside the XML request body; null stays null.
	private static String escapeXml(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	private static String getPostStringFromAccount(  Context context,
			Account account,String passType) {
		
		String password=getPasswordFromAccount(account);
		try {
			// By default the body sends authType 1 with the password MD5-hashed; when the
			// LibCommon mail-type check is true, it sends authType 0 with the password as stored.
			// passType is inserted as given, without escaping.
			String autType=    "        <int name=\"authType\">1</int>\r\n";
			if(LibCommon.isSuNingWorkMailType())
			{
				
				
				autType=    "        <int name=\"authType\">0</int>\r\n";
			}
			else
			{
				// MD5.getMD5 can throw NoSuchAlgorithmException, which is handled by the catch
				// below.
				password=MD5.getMD5(password);
			}
			
			return    "  <object><string name=\"userId\">"
					+escapeXml(account.getEmail())
					+"</string>\r\n" 
					+"<string name=\"password\">"+escapeXml(password)+"</string>\r\n"
					+autType
					+  "        <int name=\"passType\">"+passType+"</int>\r\n"
					+"<string name=\"attrs\">RMKEY="+LibCommon.getUUid(context)+"</string>\r\n"
					+"   </object>" ;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// The exception comes from the hashing step, so the password variable is never
			// reassigned and is sent as stored. This body always uses authType 0 and passType 0,
			// whatever passType was passed in.
			return    "  <object><string name=\"userId\">"
				+escapeXml(account.getEmail())
				+"</string>\r\n" 
				+"<string name=\"password\">"+escapeXml(password)+"</string>\r\n"
				+ "        <int name=\"authType\">0</int>\r\n"
				+  "        <int name=\"passType\">0</int>\r\n"
				+"<string name=\"attrs\">RMKEY="+LibCommon.getUUid(context)+"</string>\r\n"
				+"   </object>" ;
		}
	}
	
	private static String getPostStringFromAccount1(  Context context,
			Account account) {
		return  " <?xml version=\"1.0\" encoding=\"utf-8\"?>  <object><string name=\"userId\">admin@mail.example</string>\r\n" 
				+	"<string name=\"password\">PASSWORD_PLACEHOLDER</string>\r\n"
				+ "        <int name=\"authType\">0</int>\r\n"
				+  "        <int name=\"passType\">0</int>\r\n"
				+"<string name=\"attrs\">RMKEY="+LibCommon.getUUid(context)+"</string>\r\n"
				+"   </object>" ;
	}
 	public LoginRequest(
			final Context context,
			final Account account,
			final LoginRequestListener loginListener,
			String passType) {
		
		super( Method.POST,
				LibCommon.getHttpUrlByAccount(account).concat(
						"?func=user:login"), null,
				getPostStringFromAccount(context, account, passType),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// A reply without "code" throws JSONException, which the outer catch
							// reports through onLoginErrorResponse.
							String code = jsonObject.getString("code");
							String summary = "";
							// summary is optional. It stays "" when absent, and that empty text
							// becomes the error message in branches that use it.
							try {
								summary = jsonObject.getString("summary");
							} catch (Exception ex) {
							}
							HashMap<String, String> loginInfos = new HashMap<String, String>();
							if (code.equalsIgnoreCase("S_OK")) {
								JSONObject varJsonObject = jsonObject
										.getJSONObject("var");
								// All four "var" fields are read with getString. If any is
								// missing, JSONException is thrown before anything is saved or
								// broadcast, and only the error callback runs.
								String sid = varJsonObject.getString("sid");
								String cookie = varJsonObject
										.getString("attrs");
								String mobileNumber = varJsonObject
										.getString("mobileNumber");
								String trueName = varJsonObject
										.getString("trueName");
								loginInfos.put("sid", sid);
								loginInfos.put("cookie", cookie);
								loginInfos.put("mobileNumber", mobileNumber);
								loginInfos.put("trueName", trueName);
								loginInfos.put("summary", summary);
								// The saved value joins three fields with commas. For example, sid
								// "s1", attrs "RMKEY=k9" and mobile "m" give "s1,RMKEY=k9,m" under
								// the account's email.
								LibCommon.saveLoginStringValue(context,
										account.getEmail(), sid + "," + cookie
												+ "," + mobileNumber);
								try {
									Intent intent = new Intent();
									intent
											.setAction(LibCommon.CALENDAR_STATUS_CHANGED);
									// setPackage limits the broadcast to this app's own receivers.
									// The rmkey extra strips the prefix, so "RMKEY=k9" becomes
									// "k9". Any exception here is swallowed so that
									// onLoginResponse still runs.
									intent.setPackage(context.getPackageName());
									intent.putExtra("sid", sid);
									intent.putExtra("rmkey", cookie.replace(
											"RMKEY=", ""));
									intent.putExtra("mobilenumber",
											mobileNumber);
									intent.putExtra("email", account.getEmail());
									context.sendOrderedBroadcast(intent, null);
								} catch (Exception ex) {
								}
							} else if (code
									.equalsIgnoreCase("FA_INVALID_PASSWORD")) {
								try {
									// If the account is stored in Preferences, a
									// PASSWORD_CHANGE_ACTION broadcast is sent from the
									// application context without a package restriction, and the
									// listener gets no callback. Otherwise the listener gets an
									// error. Both paths return, which skips onLoginResponse.
									Preferences mPreferences=Preferences.getPreferences(context);
									Account accountinfo=mPreferences.getAccountByEmail(account.getEmail());
									if(accountinfo!=null)
									{
										Context context1 = ThinkMailSDKManager.instance
												.getApplication()
												.getApplicationContext();
										Intent intent = new Intent();
										intent
												.setAction(LibCommon.PASSWORD_CHANGE_ACTION);
										intent.putExtra("account", account
												.getEmail());
										context1.sendOrderedBroadcast(intent,
												null);
										
									}
									else
									{
										loginInfos.put("sid", "");
										loginInfos.put("cookie", "");
										loginInfos.put("summary", summary);
										loginListener
										.onLoginErrorResponse(new VolleyError(
												ThinkMailSDKManager.instance
														.getString("errorpassword")));
									}
									return;
								} catch (Exception ex) {
									return;
								}
							} else if (code
									.equalsIgnoreCase("FA_MD_UNKNOWN_REGISTERID")) {
								// Most failure branches follow this pattern: they fill loginInfos
								// with empty sid and cookie plus summary, call
								// onLoginErrorResponse, then fall through to onLoginResponse
								// below. The listener therefore gets both callbacks.
								loginInfos.put("sid", "");
								loginInfos.put("cookie", "");
								loginInfos.put("summary", summary);
								loginListener
										.onLoginErrorResponse(new VolleyError(
												ThinkMailSDKManager.instance
														.getString("usernoexist")));
							}

							else if (code.equalsIgnoreCase("FA_UNAUTHORIZED")) {
								loginInfos.put("sid", "");
								loginInfos.put("cookie", "");
								loginInfos.put("summary", summary);
								loginListener
										.onLoginErrorResponse(new VolleyError(
												ThinkMailSDKManager.instance
														.getString("userunauthorized")));
							} else if (code
									.equalsIgnoreCase("FA_INVALID_VERIFY_CODE")) {
								loginInfos.put("sid", "");
								loginInfos.put("cookie", "");
								loginInfos.put("summary", summary);
								loginListener
										.onLoginErrorResponse(new VolleyError(
												ThinkMailSDKManager.instance
														.getString("invalidverifycode")));
							} else if (code
									.equalsIgnoreCase("FA_INVALID_SESSION")) {
								loginInfos.put("sid", "");
								loginInfos.put("cookie", "");
								loginInfos.put("summary", summary);
								loginListener
										.onLoginErrorResponse(new VolleyError(
												ThinkMailSDKManager.instance
														.getString("invalidsession")));
							} else if (code
									.equalsIgnoreCase("FA_NEED_VERIFY_CODE")) {
								loginInfos.put("sid", "");
								loginInfos.put("cookie", "");
								loginInfos.put("summary", summary);
								loginListener
										.onLoginErrorResponse(new VolleyError(
												ThinkMailSDKManager.instance
														.getString("needverifycode")));
							} else if (code
									.equalsIgnoreCase("FA_USER_LOCKED")) {
								loginInfos.put("sid", "");
								loginInfos.put("cookie", "");
								loginInfos.put("summary", summary);
								loginListener
										.onLoginErrorResponse(new VolleyError(
												ThinkMailSDKManager.instance
														.getString("userlocked")));
							} else if (code
									.equalsIgnoreCase("FA_USER_SUSPENDED")) {
								loginInfos.put("sid", "");
								loginInfos.put("cookie", "");
								loginInfos.put("summary", summary);
								loginListener
										.onLoginErrorResponse(new VolleyError(
												ThinkMailSDKManager.instance
														.getString("usersuspend")));
							} else if (code
									.equalsIgnoreCase("FA_USER_WRONG_STATUS")) {
								loginInfos.put("sid", "");
								loginInfos.put("cookie", "");
								loginInfos.put("summary", summary);
								loginListener
										.onLoginErrorResponse(new VolleyError(
												ThinkMailSDKManager.instance
														.getString("userstatuserror")));
							} else if (code
									.equalsIgnoreCase("FA_USER_SELF_LOCK")) {
								// A self-lock is reported with the same "userlocked" message as
								// FA_USER_LOCKED.
								loginInfos.put("sid", "");
								loginInfos.put("cookie", "");
								loginInfos.put("summary", summary);
								loginListener
										.onLoginErrorResponse(new VolleyError(
												ThinkMailSDKManager.instance
														.getString("userlocked")));
							} else if (code
									.equalsIgnoreCase("FA_FORBIDDEN")) {
								loginInfos.put("sid", "");
								loginInfos.put("cookie", "");
								loginInfos.put("summary", summary);
								loginListener
										.onLoginErrorResponse(new VolleyError(
												ThinkMailSDKManager.instance
														.getString("userforbidden")));
							} else if (code
									.equalsIgnoreCase("FA_SP_NEED_VERIFY_CODE")) {
								// This code is not treated as an error. The listener gets only
								// onLoginResponse, with an "error_code" entry and no sid or
								// cookie, so callers must check that key.
								loginInfos.put("error_code", "FA_SP_NEED_VERIFY_CODE");
								loginListener.onLoginResponse(loginInfos);
								return;
							} else if (code
									.equalsIgnoreCase("FA_SP_BLACK_IP")) {
								String error_hint="密码输入次数过多，请十分钟之后再试!";
								// When the LibCommon mail-type check is true, the listener gets
								// the fixed hint text; otherwise it gets the server summary.
								// loginInfos is left empty here, so the onLoginResponse call below
								// receives an empty map.
								if(LibCommon.isSuNingWorkMailType())
								{
									loginListener
									.onLoginErrorResponse(new VolleyError(
											error_hint));
								}
								else
								{
									loginListener
									.onLoginErrorResponse(new VolleyError(
											summary));
									
								}
								
							}  else {
								// Codes not listed above use the server summary as the error
								// message.
								loginInfos.put("sid", "");
								loginInfos.put("cookie", "");
								loginInfos.put("summary", summary);
								loginListener
										.onLoginErrorResponse(new VolleyError(
												summary));
							}
							// This runs after S_OK and after every failure branch that does not
							// return early. It passes either the session fields or the emptied
							// map.
							loginListener.onLoginResponse(loginInfos);
						} catch (JSONException e) {
							e.printStackTrace();
							// Malformed JSON reports only the parse message and skips
							// onLoginResponse.
							loginListener.onLoginErrorResponse(new VolleyError(e.getMessage()));
						}
					}
				}, new Response.CommonListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Transport errors from Volley are passed on unchanged, and
						// onLoginResponse is not called.
						loginListener.onLoginErrorResponse(error);
					}

					@Override
					public void onProccessResponse(int total) {
					}

					@Override
					public void onProccessPost(int total, int transferred) {
					}
				},
				false, false);
	}

}
