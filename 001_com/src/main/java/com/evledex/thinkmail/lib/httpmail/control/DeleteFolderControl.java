/*
 * Deletes a remote mail folder: buildNode builds a POST body from a folder id and type, and
 * parseData reports whether the server's "var" matched its success value.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Request;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;

public class DeleteFolderControl extends BaseRequestControl  {

	public DeleteFolderControl(Context c, Account account) {
		super(c, account);
	}

	@Override
	public int requestMethod() {
		return Request.Method.POST;
	}

	/**
	 * 删除文件夹
	 * @param params 	(fid, 文件夹类型_int)
	 */
	public BodyNode buildNode(Object... params) {
		// params[1] must be an Integer; params[0] can be any object, since it passes through
		// String.valueOf.
		int type = (Integer) params[1];
		// root
		BodyNode root = new BodyNode();
		root.setTag("object");
		// 文件夹类型
		BodyNode root01 = new BodyNode("int", "name", "type", type + "");
		root.addBodyNodes(root01);

		String fid = String.valueOf(params[0]);
		// 要删除的文件夹id
		BodyNode root02 = new BodyNode("int", "name", "fid", fid);
		root.addBodyNodes(root02);

		// moveToFid is sent with the same value as fid.
		BodyNode root03 = new BodyNode("int", "name", "moveToFid", fid);
		root.addBodyNodes(root03);

		return root;
	}

	/**
	 * 解析删除文件夹返回结果
	 */
	@Override
	public Boolean parseData(String stringVar) {
		// True only for the exact string "[0]"; any other "var", such as "[1]" or "[0, 0]", gives
		// false.
		return stringVar.equals("[0]");
	}

	public String errorMsg(){
		return ThinkMailSDKManager.instance.getString("remote_folder_delete_failed");
	}

}
