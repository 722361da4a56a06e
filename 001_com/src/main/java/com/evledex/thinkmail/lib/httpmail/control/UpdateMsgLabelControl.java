package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Request;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;

import java.util.Collection;

/**
 * mbox:updateMessagesLabel: adds a label to or removes it from messages; params (type "add" or "delete", labelId String, mids Collection).
 */
public class UpdateMsgLabelControl extends BaseRequestControl {

	public UpdateMsgLabelControl(Context c, Account account) {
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
		root.addBodyNodes(new BodyNode("string", "name", "labelId", String.valueOf(params[1])));
		root.addBodyNodes(ControlNodes.ids("ids", (Collection<?>) params[2]));
		return root;
	}

	@Override
	public Object parseData(String stringVar) {
		return stringVar;
	}

	@Override
	public String errorMsg() {
		return ThinkMailSDKManager.instance.getString("msg_add_label_failed");
	}
}
