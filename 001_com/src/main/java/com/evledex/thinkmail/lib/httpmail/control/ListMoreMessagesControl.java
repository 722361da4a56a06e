/*
 * Loads the next page of older messages in a folder: buildNode builds a POST search body that
 * keeps only mail received before a given time, and parseData maps the reply's "var" array to
 * HttpMimeMessage objects with Gson. It relies on BaseRequestControl to send the request and
 * notify Observers.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;
import com.evledex.thinkmail.lib.mail.store.LocalStore.HttpMimeMessage;

/**
 * 读取更多邮件
 */
public class ListMoreMessagesControl extends BaseRequestControl {

	public ListMoreMessagesControl(Context c, Account account) {
		super(c, account);
	}

	@Override
	public int requestMethod() {
		return Request.Method.POST;
	}

	/**
	 * 读取早于指定时间的邮件
	 * @param params	(fid_String, 最后一封邮件的receiveDate_Long)
	 */
	@Override
	public BodyNode buildNode(Object... params) {
		// The casts require params[0] to be a String and params[1] a Long; an int or Integer date
		// throws ClassCastException.
		String fid = (String) params[0];
		Long receiveDate = (Long) params[1];

		// root
		BodyNode root = new BodyNode();
		root.setTag("object");

		BodyNode root01 = new BodyNode("int", "name", "fid", fid);
		root.addBodyNodes(root01);

		BodyNode root02 = new BodyNode("string", "name", "order", "receiveDate");
		root.addBodyNodes(root02);

		BodyNode root03 = new BodyNode("int", "name", "desc", "1");
		root.addBodyNodes(root03);

		BodyNode root04 = new BodyNode("int", "name", "recursive", "0");
		root.addBodyNodes(root04);

		// Each call asks for 31 entries starting at position 1; paging goes through the date
		// condition below instead of start.
		BodyNode root05 = new BodyNode("int", "name", "start", "1");
		root.addBodyNodes(root05);

		BodyNode root06 = new BodyNode("int", "name", "total", "31");
		root.addBodyNodes(root06);

		BodyNode root07 = new BodyNode("int", "name", "ignoreCase", "0");
		root.addBodyNodes(root07);

		BodyNode root08 = new BodyNode("int", "name", "isSearch", "1");
		root.addBodyNodes(root08);

		BodyNode root09 = new BodyNode("int", "name", "isFullSearch", "2");
		root.addBodyNodes(root09);

		// Limits the returned fields to these eight, which must match what HttpMimeMessage can
		// take from Gson.
		BodyNode root10 = new BodyNode("array",
				"name",
				"ids",
				"mid,flags,subject,receiveDate,from,to,cc,size");
		root.addBodyNodes(root10);

		// Two "flags" objects are sent, one with top 0 and one with delete 0.
		BodyNode root11 = new BodyNode("object", "name", "flags", null);
		BodyNode root11_1 = new BodyNode("int", "name", "top", "0");
		root11.addBodyNodes(root11_1);
		root.addBodyNodes(root11);

		BodyNode flags = new BodyNode("object", "name", "flags", null);
		BodyNode flags1 = new BodyNode("int", "name", "delete", "0");
		flags.addBodyNodes(flags1);
		root.addBodyNodes(flags);

		// The condition array is named "condictions" in the body, so that name is what the server
		// receives.
		BodyNode conditions = new BodyNode();
		conditions.setTag("array");
		conditions.setAttributeName("name");
		conditions.setAttributeValue("condictions");

		BodyNode root12_1 = new BodyNode();
		root12_1.setTag("object");
		BodyNode root12_2 = new BodyNode("string", "name", "field", "receiveDate");
		root12_1.addBodyNodes(root12_2);

		BodyNode root12_3 = new BodyNode("string", "name", "operator", "LT");
		root12_1.addBodyNodes(root12_3);

		// For example, a receiveDate of 500 yields the condition receiveDate LT 500, so only
		// messages with an earlier receiveDate are returned.
		BodyNode root12_4 = new BodyNode("int", "name", "value",String.valueOf(receiveDate));
		root12_1.addBodyNodes(root12_4);

		conditions.addBodyNodes(root12_1);
		root.addBodyNodes(conditions);
		return root;
	}

	public String errorMsg() {
		return "拉取邮件失败";
	}

	/**
	 * 解析邮件信息
	 */
	@Override
	public Object parseData(String stringVar) {
		Gson gson = new Gson();
		// Gson maps each element of the "var" JSON array to one HttpMimeMessage.
		return gson.fromJson(stringVar, HttpMimeMessage[].class);
	}

}
