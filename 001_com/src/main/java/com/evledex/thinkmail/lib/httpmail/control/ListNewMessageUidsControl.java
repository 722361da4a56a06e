/*
 * Lists the first 30 message ids of a folder: buildNode builds a POST body for a folder id, asking
 * only for mid, flags and label, and parseData turns the reply's "var" array into Mid objects with
 * Gson.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;
import com.evledex.thinkmail.lib.mail.store.LocalStore.Mid;

/**
 * 读取文件夹中的邮件UID
 */
public class ListNewMessageUidsControl extends BaseRequestControl {

	public ListNewMessageUidsControl(Context c, Account account) {
		super(c, account);
	}

	@Override
	public int requestMethod() {
		return Request.Method.POST;
	}

	/**
	 * 读取文件夹中的UID
	 * @param params	(fid_String)
	 */
	@Override
	public BodyNode buildNode(Object... params) {
		// params[0] must be a String; any other type throws ClassCastException.
		String fid = (String) params[0];

		// root
		BodyNode root = new BodyNode();
		root.setTag("object");

		BodyNode root01 = new BodyNode("int", "name", "fid", fid);
		root.addBodyNodes(root01);

		// Fixed window of 30 entries from position 1, sorted by receiveDate; there is no paging
		// parameter.
		BodyNode root02 = new BodyNode("int", "name", "start", "1");
		root.addBodyNodes(root02);

		BodyNode root03 = new BodyNode("int", "name", "total", "30");
		root.addBodyNodes(root03);

		// Only these three fields are requested, so each Mid built from the reply can hold only
		// mid, flags and label.
		BodyNode root04 = new BodyNode("string", "name", "filterFields", "mid,flags,label");
		root.addBodyNodes(root04);

		BodyNode root05 = new BodyNode("string", "name", "order", "receiveDate");
		root.addBodyNodes(root05);

		BodyNode root06 = new BodyNode("int", "name", "isSearch", "1");
		root.addBodyNodes(root06);

		// Sends a flags object with top set to 0 as a filter.
		BodyNode root07 = new BodyNode("object", "name", "flags", null);
		BodyNode root07_1 = new BodyNode("int", "name", "top", "0");
		root07.addBodyNodes(root07_1);
		root.addBodyNodes(root07);

		return root;
	}

	public String errorMsg() {
		return "拉取邮件失败";
	}

	/**
	 * 解析邮件 mid flags,label
	 */
	@Override
	public Object parseData(String stringVar) {
		Gson gson = new Gson();
		// Gson maps each element of the "var" JSON array to one Mid.
		return gson.fromJson(stringVar, Mid[].class);
	}

}
