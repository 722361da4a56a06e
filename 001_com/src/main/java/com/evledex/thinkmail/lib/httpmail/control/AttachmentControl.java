package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Request;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;

/**
 * attach:download: the download of an attachment, asked for by its URL parameters; no body.
 */
public class AttachmentControl extends BaseRequestControl {

	public AttachmentControl(Context c, Account account) {
		super(c, account);
	}

	@Override
	public int requestMethod() {
		return Request.Method.POST;
	}

	@Override
	public BodyNode buildNode(Object... params) {
		return ControlNodes.object();
	}

	@Override
	public Object parseData(String stringVar) {
		return stringVar;
	}

	@Override
	public String errorMsg() {
		return "下载附件失败";
	}
}
