package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Request;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;
import com.google.gson.Gson;

/**
 * mbox:getAllFolders: every folder of the account, as {fid, name, type, parentId, stats{messageCount, unreadMessageCount}}; param the folder type to list, 0 for all.
 */
public class GetAllFolersControl extends BaseRequestControl {

	public GetAllFolersControl(Context c, Account account) {
		super(c, account);
	}

	@Override
	public int requestMethod() {
		return Request.Method.POST;
	}

	/** A folder as the server lists it. */
	public static class HttpFolder {
		public String fid;
		public String name;
		public int type;
		public String parentId;
		public Stats stats;

		public static class Stats {
			public int messageCount;
			public int unreadMessageCount;
		}
	}

	@Override
	public BodyNode buildNode(Object... params) {
		BodyNode root = ControlNodes.object();
		root.addBodyNodes(new BodyNode("int", "name", "type", String.valueOf(params[0])));
		return root;
	}

	@Override
	public Object parseData(String stringVar) {
		return new Gson().fromJson(stringVar, HttpFolder[].class);
	}

	@Override
	public String errorMsg() {
		return "获取文件夹失败";
	}
}
