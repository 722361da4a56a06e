/*
 * Uploads a file, or a byte range of one, as a multipart form POST, and parses the JSON reply into
 * an UploadAttachmentInfo. addRequest builds the body from the stored params via buildNode. It
 * then adds a multipart Content-Type to the account's headers and queues the request through
 * VolleyConnectManager, returning what that call returns.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.helper.net.BaseJsonRequest;
import com.evledex.thinkmail.lib.helper.net.VolleyConnectManager;
import com.evledex.thinkmail.lib.httpmail.control.entity.UploadAttachmentInfo;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder;

import java.util.HashMap;

public class UploadAttachmentControl extends BaseRequestControl {

	public UploadAttachmentControl(Context c, Account account) {
		super(c, account);
	}
	
	@Override
	public int requestMethod() {
		return Request.Method.POST;
	}

	@Override
	public Object parseData(String dataStr) {
		Gson gson = new Gson();
		return gson.fromJson(dataStr, UploadAttachmentInfo.class);
	}
	
	@Override
	public String errorMsg() {
		return "拉取邮件失败";
	}
	
	@Override
	public Request addRequest() {
		String url = LibCommon.getHttpUrlByAccount(account);

		// When no params are stored the body stays null, which newRequest turns into an empty
		// string.
		String requestBody = null;
		if (params != null) {
			requestBody = buildNode(params).toString();
		}
		HashMap<String, String> headers = LibCommon.buildHttpHeader(c, account.getEmail());
		// This is put after buildHttpHeader, so it replaces any Content-Type that call placed in
		// the map.
		headers.put("Content-Type", "multipart/form-data; boundary=boundary");
		BaseJsonRequest request = rb.newRequest(url, requestMethod(), this,
				this, headers, requestBody);
		return VolleyConnectManager.addRequest(request);
	}

	@Override
	public RequestBuilder.BodyNode buildNode(Object... params) {
		String token = (String) params[0];
		String bundary = (String) params[1];
		String filesize = (String) params[2];
		String timestamp = (String) params[3];
		String fileid = (String) params[4];
		String type = (String) params[5];
		String range = (String) params[6];
		String fileName = (String) params[7];
		byte[] fileData = (byte[]) params[8];
		RequestBuilder.MimeBodyNode rootNode = new RequestBuilder.MimeBodyNode();
		// The sip and fileid parts are left out entirely when their value is null. The other parts
		// are always written, and a null value there only drops that part's value line.
		if (token != null)
			rootNode.addMimeBodyNodes(new RequestBuilder.MimeBodyNode(bundary,
					"form-data; name=\"sip\"", null, token));

		rootNode.addMimeBodyNodes(new RequestBuilder.MimeBodyNode(bundary,
				"form-data; name=\"type\"", null, type));

		rootNode.addMimeBodyNodes(new RequestBuilder.MimeBodyNode(bundary,
				"form-data; name=\"filesize\"", null, filesize));

		rootNode.addMimeBodyNodes(new RequestBuilder.MimeBodyNode(bundary,
				"form-data; name=\"timestamp\"", null, timestamp));
		
		if (fileid != null)
			rootNode.addMimeBodyNodes(new RequestBuilder.MimeBodyNode(bundary,
							"form-data; name=\"fileid\"", null, fileid));
		
		rootNode.addMimeBodyNodes(new RequestBuilder.MimeBodyNode(bundary,
				"form-data; name=\"range\"", null, range));

		rootNode.addMimeBodyNodes(new RequestBuilder.MimeBodyNode(bundary,
				"form-data; name=\"Filename\"", null, fileName));

		// ISO-8859-1 maps each byte to exactly one char, e.g. 0xFF to U+00FF, so the file bytes
		// fit into the String body one for one.
		rootNode.addMimeBodyNodes(new RequestBuilder.MimeBodyNode(
				bundary,
				"form-data; name=\"Filedata\"; filename=\"" + fileName + "\"",
				"application/octet-stream", new String(fileData, java.nio.charset.StandardCharsets.ISO_8859_1)));

		return rootNode;
	}
}
