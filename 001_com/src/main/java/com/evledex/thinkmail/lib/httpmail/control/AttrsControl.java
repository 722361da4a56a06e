package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Request;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;

/**
 * user:getAttrs: the account's attributes; the body is BaseRequestControl.buildGetAttrsXml().
 */
public class AttrsControl extends BaseRequestControl {

	public AttrsControl(Context c, Account account) {
		super(c, account);
	}

	@Override
	public int requestMethod() {
		return Request.Method.POST;
	}

	@Override
	public BodyNode buildNode(Object... params) {
		return ControlNodes.object();
	}

	/** The reply's "var" wrapped again as {"var":...}, the shape its callers read. */
	@Override
	public Object parseData(String stringVar) {
		return "{\"var\":" + stringVar + "}";
	}

	@Override
	public String errorMsg() {
		return "获取属性失败";
	}
}
