package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Request;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;

import java.util.Collection;

/**
 * mbox:deleteMessages: moves messages to the trash, or deletes those in it for good; param the mids (a Collection).
 */
public class DelMessageControl extends BaseRequestControl {

	public DelMessageControl(Context c, Account account) {
		super(c, account);
	}

	@Override
	public int requestMethod() {
		return Request.Method.POST;
	}

	@Override
	public BodyNode buildNode(Object... params) {
		BodyNode root = ControlNodes.object();
		root.addBodyNodes(ControlNodes.ids("ids", (Collection<?>) params[0]));
		return root;
	}

	@Override
	public Object parseData(String stringVar) {
		return stringVar;
	}

	@Override
	public String errorMsg() {
		return "删除邮件失败";
	}
}
