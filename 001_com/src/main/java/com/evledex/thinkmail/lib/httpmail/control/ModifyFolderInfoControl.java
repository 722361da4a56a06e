package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Request;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;

/**
 * mbox:updateFolders: renames a folder; params (fid String, new name String).
 */
public class ModifyFolderInfoControl extends BaseRequestControl {

	public ModifyFolderInfoControl(Context c, Account account) {
		super(c, account);
	}

	@Override
	public int requestMethod() {
		return Request.Method.POST;
	}

	@Override
	public BodyNode buildNode(Object... params) {
		BodyNode root = ControlNodes.object();
		root.addBodyNodes(new BodyNode("string", "name", "type", "rename"));
		root.addBodyNodes(new BodyNode("int", "name", "fid", String.valueOf(params[0])));
		root.addBodyNodes(new BodyNode("string", "name", "name", String.valueOf(params[1])));
		return root;
	}

	@Override
	public Object parseData(String stringVar) {
		return stringVar;
	}

	@Override
	public String errorMsg() {
		return "修改文件夹失败";
	}
}
