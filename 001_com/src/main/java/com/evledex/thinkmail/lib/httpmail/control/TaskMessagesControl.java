package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Request;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;

import java.util.Collection;

/**
 * mbox:setTaskMessages: sets the to-do state of messages; params ("taskFlag", state 0 none, 1 to do, 2 done, time Long in ms, mids Collection).
 */
public class TaskMessagesControl extends BaseRequestControl {

	public TaskMessagesControl(Context c, Account account) {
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
		root.addBodyNodes(new BodyNode("int", "name", "value", String.valueOf(params[1])));
		root.addBodyNodes(new BodyNode("long", "name", "time", String.valueOf(params[2])));
		root.addBodyNodes(ControlNodes.ids("ids", (Collection<?>) params[3]));
		return root;
	}

	@Override
	public Object parseData(String stringVar) {
		return stringVar;
	}

	@Override
	public String errorMsg() {
		return ThinkMailSDKManager.instance.getString("operator_fail");
	}
}
