package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Request;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;
import com.evledex.thinkmail.lib.mail.store.LocalStore.HttpMimeMessage;
import com.google.gson.Gson;

import java.util.Collection;

/**
 * mbox:getMessageInfo: the messages of the given mids (a collection of mid strings).
 */
public class ListMessagesControl extends BaseRequestControl {

	public ListMessagesControl(Context c, Account account) {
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
		return new Gson().fromJson(stringVar, HttpMimeMessage[].class);
	}

	@Override
	public String errorMsg() {
		return "拉取邮件失败";
	}
}
