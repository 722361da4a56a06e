/*
 * Collects a domain, function name, URL parameters, headers, body and entity class, then builds a
 * BaseRequest and queues it on VolleyConnectManager. The constructor reads the account's stored rm
 * key from preferences through ThinkMailSDKManager and puts it in the Cookie header, so that
 * manager's application must be available before newInstance is called. Each sendRequest call
 * builds a new request from the current settings.
 */
package com.evledex.thinkmail.lib.httpmail.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.helper.net.HttpUrlHelper;
import com.evledex.thinkmail.lib.helper.net.VolleyConnectManager;
import com.evledex.thinkmail.lib.httpmail.control.entity.BaseEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 用来简化请求的构造
 * 
 */
public class BaseRequestBuildFactory {

	/** 生成一个请求Builder */
	public static Wizard newInstance(Account account) {
		// Returns a raw Wizard; callers assign it to a typed Wizard to fix T.
		return new Wizard(account);
	}

	public static final class Wizard<T extends BaseEntity> {

		private String domain;
		private String func;
		private Map<String, String> head;
		private Map<String, String> urlParame;

		private String body;
		private Class<T> clazz;
		private Response.Listener<T> listener;
		private Response.CommonListener commonListener;

		private Account mAccount;

		private Preferences preferences;

		public Wizard(Account account) {
			this.domain = "http://mail.alpha.example/RmWeb/mail";
			head = new HashMap<>();
			urlParame = new HashMap<>();
			// The default entity type is BaseEntity, so replies parse into the base class unless
			// setClass is called.
			clazz = (Class<T>) (Class) BaseEntity.class;

			this.mAccount = account;

			preferences = Preferences
					.getPreferences(ThinkMailSDKManager.instance.getApplication());

			// The Cookie is read once here; a key saved later by a re-login is not seen by an
			// existing Wizard.
			head.put("Cookie", mAccount.getRmKey(preferences));
		}

		public Wizard<T> addHead(String key, String value) {
			// A repeated key overwrites the earlier value, including the Cookie set in the
			// constructor.
			head.put(key, value);
			return this;
		}

		/** 设置api的基本域名，也可以用来切换到其他服务器 */
		public Wizard<T> setDomain(String domain) {
			this.domain = domain;
			return this;
		}

		public Wizard<T> addUrlParame(String key, String value) {
			urlParame.put(key, value);
			return this;
		}

		/** 设置function */
		public Wizard<T> setFunc(String func) {
			this.func = func;
			return this;
		}

		/** 设置post的body内容 */
		public Wizard<T> setBody(String body) {
			this.body = body;
			return this;
		}

		/** 设置代表返回数据的实体，即对应的BaseEntity实现类 */
		public Wizard<T> setClass(Class<T> clazz) {
			this.clazz = clazz;
			return this;
		}

		/** 请求的回调函数 */
		public Wizard<T> setListener(Response.Listener<T> listener) {
			this.listener = listener;
			return this;
		}

		/** 错误回调和其他请求时的进度回调 */
		public Wizard<T> setCommonListener(Response.CommonListener listener) {
			this.commonListener = listener;
			return this;
		}

		/** 发起请求 */
		public Request<T> sendRequest() {

			String url = HttpUrlHelper.getUrlWithFuncAndValue(domain, func,
					urlParame);
			// Always uses the POST constructor of BaseRequest, even when no body was set; in that
			// case getBody falls back to the superclass body.
			Request<T> request = new BaseRequest<T>(url, mAccount, clazz, head,
					body, listener, commonListener);

			VolleyConnectManager.addRequest(request);
			return request;
		}

	}
}
