package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Request;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;

/**
 * mbox:getComposeId: an id for a message about to be written; no params.
 */
public class GetComposeIdControl extends BaseRequestControl {

	public GetComposeIdControl(Context c, Account account) {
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

	@Override
	public Object parseData(String stringVar) {
		return stringVar;
	}

	@Override
	public String errorMsg() {
		return "获取写信信息失败";
	}
}
