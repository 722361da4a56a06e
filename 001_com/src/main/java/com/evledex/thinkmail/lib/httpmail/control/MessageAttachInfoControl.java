package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Request;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;

import java.util.Collection;

/**
 * attach:refresh: the attachments of messages; param the mids (a Collection). The reply is the JSON array of {fileId, type, fileName, fileSize, fileOffSet, fileRealSize, encoding}.
 */
public class MessageAttachInfoControl extends BaseRequestControl {

	public MessageAttachInfoControl(Context c, Account account) {
		super(c, account);
	}

	@Override
	public int requestMethod() {
		return Request.Method.POST;
	}

	@Override
	public BodyNode buildNode(Object... params) {
		BodyNode root = ControlNodes.object();
		root.addBodyNodes(ControlNodes.ids("ids", (Collection<?>) params[0]));
		return root;
	}

	@Override
	public Object parseData(String stringVar) {
		return stringVar;
	}

	@Override
	public String errorMsg() {
		return "获取附件信息失败";
	}
}
