/*
 * Builds the body of a POST that sends a starFlag value of 1 for a batch of message ids; the
 * server reply is passed through unparsed as the raw JSON string.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Request;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;

/**
 * 标记邮件星标状态
 * 
 */
public class MessageStarredStateControl extends BaseRequestControl {
	public MessageStarredStateControl(Context c, Account account) {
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
		return ThinkMailSDKManager.instance.getString("msg_starredstatus_failed");
	}

	@Override
	public BodyNode buildNode(Object... params) {

		BodyNode node = new BodyNode();// object..
		node.setTag("object");
		BodyNode type = new BodyNode("string","name","type","starFlag");
		node.addBodyNodes(type);
		// The value is fixed at 1 whatever the arguments are, so this class never sends any other
		// starFlag value.
		BodyNode valueNode = new BodyNode("int","name","value","1");
		node.addBodyNodes(valueNode);
		BodyNode arryNode = new BodyNode("array", "name", "ids", null);
		// The ids array is attached before it is filled; the children added in the loop still
		// appear because the same node object is referenced.
		node.addBodyNodes(arryNode);
		// params[0] must be a String[]; an empty array sends an empty ids list.
		String[] mids = (String[])params[0];
		for(int i=0,len= mids.length;i<len;i++){
			BodyNode midNode = new BodyNode();
			midNode.setTag("string");
			midNode.setText(mids[i]);
			arryNode.addBodyNodes(midNode);
		}
		return node;
	}
}
