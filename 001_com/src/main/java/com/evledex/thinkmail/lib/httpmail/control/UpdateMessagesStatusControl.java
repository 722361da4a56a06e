/*
 * Builds the POST body that sets one flag (read, replied, starred or forwarded) on a set of
 * messages or on whole threads, and hands the server's reply back unparsed. This class supplies
 * the HTTP method, the body tree, the reply handling and the failure text; buildNode receives the
 * caller's parameters and turns them into the body.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Request;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder;
import com.evledex.thinkmail.lib.mail.Flag;

public class UpdateMessagesStatusControl extends BaseRequestControl {

	public UpdateMessagesStatusControl(Context c, Account account) {
		super(c, account);
	}

	@Override
	public int requestMethod() {
		return Request.Method.POST;
	}
	
	@Override
	public Object parseData(String dataStr) {
		// do nothing, just return param
		return dataStr;
	}

	@Override
	public String errorMsg() {
		return ThinkMailSDKManager.instance.getString("msg_readstatus_failed");
	}

	@Override
    public RequestBuilder.BodyNode buildNode(Object... params) {
		boolean isForThread = params.length == 4;
		Flag flag = (Flag) params[0];
		Integer value = (Integer) params[1];
		String[] mids = (String[]) params[2];
		Integer[] threadIds = isForThread ? (Integer[]) params[3] : null;
		String type = null;
		switch (flag) {
		case SEEN:
			type = "read";
            value = 1 - value;	// 是否已读，服务端接口和客户端逻辑刚好相反
			break;
		case ANSWERED:
			type = "replied";
			break;
		case FLAGGED:
			type = "starFlag";
			break;
		case FORWARDED:
			type = "forwarded";
			break;
		// Any other flag leaves type null, so the type element is written with no text.
		default:
			break;
		}
		RequestBuilder.BodyNode rootNode = new RequestBuilder.BodyNode();
		rootNode.setTag(RequestBuilder.Tag.OBJ);
		rootNode.addBodyNodes(new RequestBuilder.BodyNode(RequestBuilder.Tag.STRING, "name", "type", type));
		rootNode.addBodyNodes(new RequestBuilder.BodyNode(RequestBuilder.Tag.INT, "name", "value", String.valueOf(value)));
		if (!isForThread) {
			RequestBuilder.BodyNode node = new RequestBuilder.BodyNode();
			node.setTag(RequestBuilder.Tag.ARRAY);
			node.setAttributeName("name");
			node.setAttributeValue("ids");
			for (int k = 0; k < mids.length; k++) {
				RequestBuilder.BodyNode node2 = new RequestBuilder.BodyNode();
				node2.setTag(RequestBuilder.Tag.STRING);
				node2.setText(mids[k]);
				node.addBodyNodes(node2);
			}
			rootNode.addBodyNodes(node);
		} else {
			RequestBuilder.BodyNode node = new RequestBuilder.BodyNode();
			node.setTag(RequestBuilder.Tag.ARRAY);
			node.setAttributeName("name");
			node.setAttributeValue("sessionIds");
			// Each thread id is sent as a string element holding its decimal form.
			for (int k = 0; k < threadIds.length; k++) {
				RequestBuilder.BodyNode node2 = new RequestBuilder.BodyNode();
				node2.setTag(RequestBuilder.Tag.STRING);
				node2.setText(String.valueOf(threadIds[k]));
				node.addBodyNodes(node2);
			}
			rootNode.addBodyNodes(node);
		}
		return rootNode;
	}
}
