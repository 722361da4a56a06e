package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Request;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;
import com.evledex.thinkmail.lib.mail.store.LocalStore.HttpMimeMessage;
import com.google.gson.Gson;

/**
 * mbox:searchMessages: the messages of a folder received from localMinDate to localMaxDate, the span of the mail kept here; params (fid String, localMaxDate Long, localMinDate Long).
 */
public class ListHasDateMessageControl extends BaseRequestControl {

	public ListHasDateMessageControl(Context c, Account account) {
		super(c, account);
	}

	@Override
	public int requestMethod() {
		return Request.Method.POST;
	}

	@Override
	public BodyNode buildNode(Object... params) {
		BodyNode root = ControlNodes.search((String) params[0], "mid,flags,label,receiveDate");
		BodyNode conditions = new BodyNode("array", "name", "condictions", null);
		conditions.addBodyNodes(ControlNodes.condition("receiveDate", "LE", params[1]));
		conditions.addBodyNodes(ControlNodes.condition("receiveDate", "GE", params[2]));
		root.addBodyNodes(conditions);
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
