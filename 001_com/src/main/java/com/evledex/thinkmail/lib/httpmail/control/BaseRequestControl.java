/*
 * Base class for the HTTP mail API calls: a subclass supplies the body, the method, a parser for
 * the "var" field and an error text, and this class builds the request, queues it through
 * VolleyConnectManager and turns the JSON reply into a Result passed to its Observers. Replies are
 * parsed on a new thread unless setHandleInThread(false) is called. A reply reporting a session or
 * sid problem starts a re-login. After a successful login the new sid is added as a GET parameter
 * and the same request is sent again. Observers also receive progress Results whose message has
 * the form "process:<size>".
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.helper.net.BaseJsonRequest;
import com.evledex.thinkmail.lib.helper.net.VolleyConnectManager;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder;
import com.evledex.thinkmail.lib.httpmail.request.LoginRequest;
import com.evledex.thinkmail.lib.httpmail.request.LoginRequestListener;
import com.evledex.thinkmail.lib.util.TelephoneNumMatch;
import com.evledex.thinkmail.lib.util.ThinkMailStringUtils;
import com.evledex.thinkmail.lib.util.VerificationUtil;

import java.util.HashMap;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequestControl extends Observable implements
		Response.Listener<JSONObject>, Response.CommonListener {
	/**
	 * Shared across every send from this object; GET parameters accumulate here, so the sid added
	 * after a re-login stays on later requests.
	 */
	protected final RequestBuilder rb = new RequestBuilder();
	public final String tag = BaseRequestControl.class.getSimpleName();
	protected Context c;
	protected Account account;
	/**
	 * Body arguments handed to buildNode; while null, requests are sent with no body.
	 */
	public Object[] params;
	/**
	 * Defaults to true, so replies are handled on a new thread and Observers are notified off
	 * Volley's callback thread.
	 */
	private boolean isHandleInThread = true;
	private boolean isShowPostProgress = false;
	private boolean shouldGzip = true;

	protected String queryString;
	/**
	 * Holds whichever request was queued last, which may be the login request rather than the API
	 * request.
	 */
	private Request currentRequest;

	public Request getCurrentRequest() {
		return currentRequest;
	}

	public BaseRequestControl(Context c, Account account) {
		super();
		this.c = c;
		this.account = account;

	}

	public BaseRequestControl(Context c, Account account, String queryString) {
		super();
		this.c = c;
		this.account = account;
		this.queryString = queryString;
	}

	public void addGetParam(String name, String value) {
		rb.addGetParam(name, value);
	}

	public void setBodyParams(Object... params) {
		this.params = params;
	}

	public abstract RequestBuilder.BodyNode buildNode(Object... params);

	public abstract int requestMethod();

	public abstract Object parseData(String stringVar);

	public abstract String errorMsg();

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.d("devtag", "onErrorResponse:" + error.getMessage());

		// An UnknownHostException cause yields the "connectserverfail" text; any other failure
		// yields "innererror", both with NET_ERROR status.
		Result result = new Result();
		Throwable cause = error.getCause();
		if (cause != null
				&& cause.toString().contains("java.net.UnknownHostException")) {
			result.setMsg(ThinkMailSDKManager.instance
					.getString("connectserverfail"));
		} else {
			result.setMsg(ThinkMailSDKManager.instance.getString("innererror"));
		}
		result.setSuc(false);
		result.setErrorStatus(Result.NET_ERROR);
		setChanged();
		notifyObservers(result);
	}

	/**
	 * 本容器默认是异步处理json，如果要同步，可以设置setHandleInThread(false)
	 */
	@Override
	public void onResponse(final JSONObject response) {
		if (isHandleInThread) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					handleResponse(response);
				}
			}).start();
		} else {
			handleResponse(response);
		}

	}

	/**
	 * Passing true keeps the background thread; false makes onResponse call handleResponse
	 * directly on the calling thread.
	 */
	public void setHandleInThread(boolean isSyn) {
		this.isHandleInThread = isSyn;
	}

	public void setIsShowPostProgress(boolean isShowPostProgress) {
		this.isShowPostProgress = isShowPostProgress;
	}

	public boolean isShouldGzip() {
		return shouldGzip;
	}

	public void setShouldGzip(boolean shouldGzip) {
		this.shouldGzip = shouldGzip;
	}

	@Override
	public void onProccessPost(int totalSize, int size) {
		// Upload progress is only published when enabled, while response progress below is always
		// published; both arrive as successful Results, so Observers must tell them apart by the
		// "process:" prefix.
		if (isShowPostProgress) {
			Result result = new Result();
			result.setMsg("process" + ":" + size);
			result.setSuc(true);
			setChanged();
			notifyObservers(result);
		}
	}

	@Override
	public void onProccessResponse(int responseSize) {
		Result result = new Result();
		result.setMsg("process" + ":" + responseSize);
		result.setSuc(true);
		setChanged();
		notifyObservers(result);
	}

	public void handleResponse(JSONObject response) {
		Result result = new Result();
		String code;
		try {
			// Any "code" value containing "session", ignoring case, counts as an expired session;
			// re-login starts and no Result is sent for this reply.
			if (response.has("code")) {
				code = response.getString("code");
				if (code != null && code.toLowerCase().contains(Code.INVALID_SESSION)) {
					judgeReLoginPattern();
					Log.i("!!!...abc...", "session invalid...");
					return;
				}
			}
			if (response.has("errorCode")) {
				int errorCode = response.getInt("errorCode");
				Log.d(tag, "errorCode-->" + errorCode);
				// Sid and session error codes trigger a re-login like the check above; password
				// and verify-code errors broadcast a password change and fail the request.
				switch (errorCode) {
				case Code.SID_FAIL:
				case Code.INVALID_SID:
				case Code.FA_INVALID_SESSION:
					judgeReLoginPattern();
					Log.i("!!!...abc...", "session invalid...");
					return;
				case Code.ERROR_PASSWORD:
				case Code.FA_SP_NEED_VERIFY_CODE:
					// An ordered broadcast carries the account email so a receiver can ask for new
					// credentials; any exception here is swallowed and no Result is sent.
					try {
						Context context = ThinkMailSDKManager.instance
								.getApplication().getApplicationContext();
						Intent intent = new Intent();
						intent.setAction(LibCommon.PASSWORD_CHANGE_ACTION);
						intent.putExtra("account", account.getEmail());
						context.sendOrderedBroadcast(intent, null);
						result.setErrorStatus(Result.REQUEST_ERROR);
						result.setSuc(false);
						result.setMsg(errorMsg());
						setChanged();
						notifyObservers(result);
					} catch (Exception e) {
					}
					return;

				default:
					break;
				}
			}

			Log.d(tag, response.toString());
			// Throws JSONException if "code" is missing, which the catch below reports as
			// REQUEST_ERROR with the exception message.
			code = response.getString("code");
			// Both S_OK and FA_REDUNDANT_REQUEST count as success; for example
			// {"code":"S_OK","var":"12"} gives isSuc true with data parseData("12").
			if (code.equals(Code.S_OK)||code.equals(Code.FA_REDUNDANT_REQUEST)) {
				if (response.has("stats")) {
					JSONObject stats = response.getJSONObject("stats");
					if (stats.has("messageCount")) {
						result.setMessageCount(stats.getInt("messageCount"));

					}
				}
				if (response.has("var")) {
					Object data = parseData(response.getString("var"));
					result.setData(data);
				}
				result.setSuc(true);
				result.setMsg(ThinkMailSDKManager.instance.getString("success"));
			}else{
			result.setErrorStatus(Result.REQUEST_ERROR);
			result.setSuc(false);
			result.setMsg(errorMsg());
			
			}
		}  catch (JSONException e) {
			result.setErrorStatus(Result.REQUEST_ERROR);
			result.setSuc(false);
			result.setMsg(e.getMessage());
			e.printStackTrace();
		}
		// Reached on success, on a failure code and on a JSON error; the re-login and password
		// branches above return before this.
		setChanged();
		notifyObservers(result);
	}

	/**
	 * Counts login attempts for the whole life of this object; values 0 through 3 pass the check,
	 * so at most four logins are sent.
	 */
	private int loginCount = 0;

	/**
	 * 重新登录
	 */
	protected void login() {
		if (loginCount <= 3) {
			loginCount++;
			currentRequest = new LoginRequest(c, account,
					new LoginRequestListener() {

						@Override
						public void onLoginResponse(
								HashMap<String, String> serverHashmap) {
							String sid = serverHashmap.get("sid");
							// A non-empty sid resends the original request with the new sid; an
							// empty sid tries login again, bounded by loginCount.
							if (!TextUtils.isEmpty(sid)) {
								Log.i("!!!...abc...",
										"alias relogin success...sid=" + sid);
								BaseRequestControl.this.addGetParam("sid", sid);
								addRequest();
							} else {
								login();
							}

						}

						@Override
						public void onLoginErrorResponse(VolleyError error) {
							// Same message choice as onErrorResponse, so Observers see a login
							// network failure as NET_ERROR.
							Result result = new Result();
							Throwable cause = error.getCause();
							if (cause != null
									&& cause.toString().contains(
											"java.net.UnknownHostException")) {
								result.setMsg(ThinkMailSDKManager.instance
										.getString("connectserverfail"));
							} else {
								result.setMsg(ThinkMailSDKManager.instance
										.getString("innererror"));
							}
							result.setErrorStatus(Result.NET_ERROR);
							result.setSuc(false);
							setChanged();
							notifyObservers(result);
						}

						@Override
						public void onLoginSpNeedVerifyCode() {
							// Mirrors the password branch of handleResponse: broadcast the
							// password change, then report REQUEST_ERROR with the subclass error
							// text.
							try {
								Context context = ThinkMailSDKManager.instance.getApplication()
										.getApplicationContext();
								Intent intent = new Intent();
								intent.setAction(LibCommon.PASSWORD_CHANGE_ACTION);
								intent.putExtra("account", account.getEmail());
								context.sendOrderedBroadcast(intent, null);

								Result result = new Result();
								result.setErrorStatus(Result.REQUEST_ERROR);
								result.setSuc(false);
								result.setMsg(errorMsg());
								setChanged();
								notifyObservers(result);
							} catch (Exception e) {
							}
						}

					}, "0");

			VolleyConnectManager.addRequest(currentRequest);
		} else {
			// Once the attempts are used up, the request fails with the subclass error text
			// instead of logging in again.
			Result result = new Result();
			result.setErrorStatus(Result.REQUEST_ERROR);
			result.setSuc(false);
			result.setMsg(errorMsg());
			setChanged();
			notifyObservers(result);
		}
	}

	public void sendRequest(boolean shouldGzip) {
		// When the account has not logged in, a re-login starts and the request is still queued
		// straight away, without waiting for it.
		if (LibCommon.isNevelLogin(c, account.getEmail())) {
			judgeReLoginPattern();
		}
		addRequest(shouldGzip);
	}

	public void sendRequest() {
		if (LibCommon.isNevelLogin(c, account.getEmail())) {
			judgeReLoginPattern();
		}
		addRequest();
	}

	/**
	 * Unlike addRequest(), this overload has no getAttrs special case and sets the gzip flag on
	 * the queued request.
	 */
	protected Request addRequest(boolean shouldGzip) {
		String url = LibCommon.getHttpUrlByAccount(account);
		BaseJsonRequest request = null;
		String postBody = null;
		if (params != null) {
			postBody = buildNode(params).toString();
		}
		// With no URL for the account nothing is queued and null is returned, so callers must
		// handle a null request.
		if (url != null) {
			request = rb.newRequest(url, requestMethod(), this, this,
					LibCommon.buildHttpHeader(c, account.getEmail()), postBody
					);
			currentRequest = request;
			currentRequest.setShouldPostGZip(shouldGzip);
			VolleyConnectManager.addRequest(currentRequest);
		}
		return request;
	}

	protected Request addRequest() {
		String url = LibCommon.getHttpUrlByAccount(account);
		BaseJsonRequest request = null;
		String postBody = null;
		if (params != null) {
			// A first parameter equal to "getAttrs" replaces the buildNode output with the fixed
			// XML from buildGetAttrsXml.
			if (params[0] instanceof String
					&& ((String) params[0]).equals("getAttrs")) {
				postBody = buildGetAttrsXml();
			} else {
				postBody = buildNode(params).toString();
			}
		}
		if (url != null) {
			request = rb.newRequest(url, requestMethod(), this, this,
					LibCommon.buildHttpHeader(c, account.getEmail()), postBody);
			currentRequest = request;
			VolleyConnectManager.addRequest(currentRequest);
		}

		return request;
	}

	/**
	 * 获取getAttrs节点
	 */
	public static String buildGetAttrsXml() {
		// Static and constant, so it can be built without an instance or an account.
		String getAttrsXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?> <object>  <attrs></attrs></object>";
		return getAttrsXml;
	}

	public void sendRequest(String tag) {
		// Unlike the other overloads, an account that has not logged in only gets a re-login here
		// and the tagged request is not sent.
		if (LibCommon.isNevelLogin(c, account.getEmail())) {
			judgeReLoginPattern();
		} else {
			addRequest(tag);
		}
	}

	protected void addRequest(String tag) {
		String url = LibCommon.getHttpUrlByAccount(account);
		String postBody = null;
		if (params != null) {
			postBody = buildNode(params).toString();
		}
		// The tag is set on the request and also passed to the queue.
		BaseJsonRequest request = rb.newRequest(url, requestMethod(), this, this,
				LibCommon.buildHttpHeader(c, account.getEmail()), postBody);
		request.setTag(tag);
		VolleyConnectManager.addRequest(request, tag);
	}

	/**
	 * Non-static inner class, so each Result is created through its control; errorStatus is only
	 * meaningful when isSuc is false.
	 */
	public class Result {
		public static final int NET_ERROR = 0;
		public static final int REQUEST_ERROR = 1;
		/** json 解析异常 **/
		public static final int JSON_ERROR = 2;
		private boolean isSuc;
		private Object data;
		private String msg;
		private int messageCount;
		private int errorStatus;

		public int getErrorStatus() {
			return errorStatus;
		}

		public void setErrorStatus(int errorStatus) {
			this.errorStatus = errorStatus;
		}

		public Object getData() {
			return data;
		}

		public void setData(Object data) {
			this.data = data;
		}

		public boolean isSuc() {
			return isSuc;
		}

		public void setSuc(boolean isSuc) {
			this.isSuc = isSuc;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public int getMessageCount() {
			return messageCount;
		}

		public void setMessageCount(int messageCount) {
			this.messageCount = messageCount;
		}

	}

	/**
	 * Server reply codes: the int values are compared with "errorCode", the strings with "code".
	 */
	public class Code {
		static final int SID_FAIL = 2012;

		static final String FA_REDUNDANT_REQUEST = "FA_REDUNDANT_REQUEST";

		static final int INVALID_SID = 2026;// 无效sid
		static final String S_OK = "S_OK";// 成功返回;
		/**
		 * Matched as a lowercase substring, not by equality.
		 */
		static final String INVALID_SESSION = "session";
		static final int FA_INVALID_SESSION = 2200002;
		static final int ERROR_PASSWORD = 2200019;
		static final int FA_SP_NEED_VERIFY_CODE = 2200023; // 需要验证码
	}

	private String broadcastIntent = "com.evledex.thinkmail.ui.setup.LoginActivity";

	/**
	 * 重新登录时对API的选择
	 */
	private void judgeReLoginPattern() {
		// Picks the re-login route from the account address: splitEmail's first element is the
		// local part and its second the domain.
		String emailAddress = account.getEmail();
		String[] emailParts = ThinkMailStringUtils.splitEmail(emailAddress);
		String userEmailAddress = emailParts[0];
		String domain = emailParts[1];
		boolean userEmailAddIsNum = VerificationUtil.isDigit(userEmailAddress);
		TelephoneNumMatch telephoneNumMatch = new TelephoneNumMatch(
				userEmailAddress);
		int telNumType = telephoneNumMatch.matchNum();

		UMCAndMiddleWaveBaseRequestControl umcRequestControl=new UMCAndMiddleWaveBaseRequestControl(c,account);
		// A hard-coded domain goes to the UMC re-login when its local part is non-numeric, or is
		// numeric and matchNum returns 1 or 2; every other account uses login().
		if (userEmailAddIsNum && (telNumType == 1 || telNumType == 2)
				&& domain.equals("139.com")) {
			umcRequestControl.umcJudgeReLoginPattern();
		} else if (!userEmailAddIsNum && domain.equals("139.com")) {
			umcRequestControl.umcJudgeReLoginPattern();
		} else {
			login();
		}
	}
}
