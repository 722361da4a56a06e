package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Request;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;

/**
 * mbox:setSessionMode: turns conversation view on ("1") or off ("0") on the server.
 */
public class SetThreadModeControl extends BaseRequestControl {

	public SetThreadModeControl(Context c, Account account) {
		super(c, account);
	}

	@Override
	public int requestMethod() {
		return Request.Method.POST;
	}

	@Override
	public BodyNode buildNode(Object... params) {
		BodyNode root = ControlNodes.object();
		root.addBodyNodes(new BodyNode("int", "name", "sessionEnable", String.valueOf(params[0])));
		return root;
	}

	@Override
	public Object parseData(String stringVar) {
		return stringVar;
	}

	@Override
	public String errorMsg() {
		return "设置会话模式失败";
	}
}
