/*
 * Builds the request body that asks the server for one message's content, and turns the JSON reply
 * into an HttpMimeMessage. buildNode reads a folder id and a message id from its arguments and
 * keeps the message id in the mid field. It then assembles an object node holding fixed display
 * and filter options plus a list of headers to return. parseData deserializes the reply with Gson
 * and stamps it with the stored mid, so buildNode has to run before parseData on the same
 * instance.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;
import com.evledex.thinkmail.lib.mail.store.LocalStore.HttpMimeMessage;

/**
 * 获取邮件详情
 * 
 */
public class MessageContentControl extends BaseRequestControl {

	/**
	 * Message id captured by buildNode and attached to the parsed message in parseData; it stays
	 * null until buildNode has run.
	 */
	private String mid;

	public MessageContentControl(Context c, Account account) {
		super(c, account);
	}

	@Override
	public int requestMethod() {
		return Request.Method.POST;
	}

	@Override
	public BodyNode buildNode(Object... params) {
		// params[0] and params[1] must both be Strings (fid, then mid); fewer arguments throw
		// ArrayIndexOutOfBoundsException and other types throw ClassCastException.
		String fid = (String) params[0];
		mid = (String) params[1];
		// build object
		BodyNode node = new BodyNode();// object..
		node.setTag("object");
		// fid
		BodyNode fidNode = new BodyNode("int", "name", "fid", fid);
		node.addBodyNodes(fidNode);
		// mid
		BodyNode midNode = new BodyNode("string", "name", "mid", mid);
		node.addBodyNodes(midNode);
		// 显示mode
		BodyNode mode = new BodyNode("string", "name", "mode", "both");
		node.addBodyNodes(mode);
		// 是否过滤掉css
		BodyNode filterStylesheets = new BodyNode("int", "name",
				"filterStylesheets", "0");
		node.addBodyNodes(filterStylesheets);
		// 是否过滤图片
		BodyNode filterImages = new BodyNode("int", "name",
				"filterImages", "0");
		node.addBodyNodes(filterImages);
		// 是否过滤掉超链接
		BodyNode filterLinks = new BodyNode("int", "name",
				"filterLinks", "0");
		node.addBodyNodes(filterLinks);
		// 是否忽略TNEF
		BodyNode supportTNEF = new BodyNode("int", "name",
				"supportTNEF", "0");
		node.addBodyNodes(supportTNEF);
		// 是否过滤掉脚本 1,0
		BodyNode fileterScripts = new BodyNode("int", "name",
				"fileterScripts", "1");
		node.addBodyNodes(fileterScripts);
		// 是否过滤Frames 1,0
		BodyNode filterFrames = new BodyNode("int", "name", "filterFrames", "1");
		node.addBodyNodes(filterFrames);
		// 是否标记为已读 1,0
		BodyNode markRead = new BodyNode("int", "name", "markRead", "0");
		node.addBodyNodes(markRead);
		// 返回的字符集编码
		BodyNode encoding = new BodyNode("string", "name", "encoding", "utf-8");
		node.addBodyNodes(encoding);
		// 是否过滤Object标签
		BodyNode filterObjects = new BodyNode("int", "name", "filterObjects",
				"0");
		node.addBodyNodes(filterObjects);
		// 需要返回的标题头信息集合
		BodyNode returnHeaders = new BodyNode("array", "name", "returnHeaders",
				null);
		BodyNode heade1 = new BodyNode("string", "name", "subject", null);
		returnHeaders.addBodyNodes(heade1);
		BodyNode heade2 = new BodyNode("string", "name", "to", null);
		returnHeaders.addBodyNodes(heade2);
		BodyNode heade3 = new BodyNode("string", "name", "cc", null);
		returnHeaders.addBodyNodes(heade3);
		node.addBodyNodes(returnHeaders);

		return node;
	}

	@Override
	public Object parseData(String json) {
		Gson gson = new Gson();
		// The JSON is trimmed before parsing; if Gson returns null for an empty body, the setMid
		// call below throws NullPointerException.
		HttpMimeMessage hmms = gson.fromJson(json.trim(),
				HttpMimeMessage.class);
		hmms.setMid(mid);
		return hmms;
	}

	@Override
	public String errorMsg() {
		return ThinkMailSDKManager.instance
				.getString("msg_add_label_failed");
	}

}
