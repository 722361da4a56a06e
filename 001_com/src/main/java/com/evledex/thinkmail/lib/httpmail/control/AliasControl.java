package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Request;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;

/**
 * user:alias: the account's alias addresses (local parts); param the request type, "list".
 */
public class AliasControl extends BaseRequestControl {

	public AliasControl(Context c, Account account) {
		super(c, account);
	}

	@Override
	public int requestMethod() {
		return Request.Method.POST;
	}

	@Override
	public BodyNode buildNode(Object... params) {
		BodyNode root = ControlNodes.object();
		root.addBodyNodes(new BodyNode("string", "name", "type", String.valueOf(params[0])));
		return root;
	}

	/** The reply's "var" wrapped again as {"var":...}, the shape its callers read. */
	@Override
	public Object parseData(String stringVar) {
		return "{\"var\":" + stringVar + "}";
	}

	@Override
	public String errorMsg() {
		return "获取别名失败";
	}
}
