/*
 * Builds the body of a POST that moves a batch of messages to another folder, taking newFid from
 * the first argument and an ids array from the second; the reply is returned as the raw JSON
 * string.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Request;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;

/**
 * 移动邮件
 */
public class MoveMessageControl extends BaseRequestControl {
	public MoveMessageControl(Context c, Account account) {
		super(c, account);
	}

	@Override
	public int requestMethod() {
		return Request.Method.POST;
	}

	@Override
	public Object parseData(String json) {
		return json;
	}

	@Override
	public String errorMsg() {
		return ThinkMailSDKManager.instance.getString("message_move_failed");
	}

	@Override
	public BodyNode buildNode(Object... params) {

		BodyNode node = new BodyNode();// object..
		node.setTag("object");
		// newFid
		BodyNode newFidNode = new BodyNode("int", "name", "newFid",
				String.valueOf(params[0]));
		node.addBodyNodes(newFidNode);
		BodyNode arryNode = new BodyNode("array", "name", "ids", null);
		// 添加邮件idnode
		String[] mids = (String[])params[1];
		for(int i=0,len= mids.length;i<len;i++){
			BodyNode midNode = new BodyNode();
			midNode.setTag("string");
			midNode.setText(mids[i]);
			arryNode.addBodyNodes(midNode);
		}
		node.addBodyNodes(arryNode);
		return node;
	}

}
