/*
 * Runs a two-step account activation against a webmail host. getVerification blocks the calling
 * thread while it fetches a verification image over HttpURLConnection, then hands the listener the
 * raw image bytes and the response's Set-Cookie header. onActivation serializes the phone number,
 * alias, password and typed code to JSON and posts it through AsyncHttpUtil. It sends its
 * setCookie argument as the Cookie header, so the caller carries the Set-Cookie value from the
 * first call into the second. Both methods report only through their listeners and return nothing.
 */
package com.evledex.thinkmail.lib.suning.manager;

import android.content.Context;

import cn.evledex.common.http.asynchttp.AsyncHttpUtil;
import cn.evledex.common.http.asynchttp.interfaces.ISimpleHttpRequestListener;

import com.google.gson.Gson;
import com.evledex.thinkmail.lib.suning.interfaces.IGetVerificationListener;
import com.evledex.thinkmail.lib.suning.interfaces.IOnActivationListener;
import com.evledex.thinkmail.lib.suning.interfaces.ISuningActivationManager;
import com.evledex.thinkmail.lib.suning.request.ActivationReq;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 帐号激活
 */
public class SuningActivationManager implements ISuningActivationManager {

	@Override
	public void getVerification(Context context, IGetVerificationListener listener) {
		String urlStr = "https://mail.webmail-host.example/webmail/common/validatecode.do";
		HttpURLConnection conn = null;
		// All network I/O here runs synchronously on the caller's thread, and the listener is
		// called on that same thread.
		try {
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			// The 5000 ms limit covers only opening the connection; no read timeout is set here.
			conn.setConnectTimeout(5000);
			conn.connect();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			// Copies the body in chunks of up to 1024 bytes until read returns -1, so dataImage
			// ends up holding the whole response however long it is.
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			byte[] dataImage = bos.toByteArray();

			bos.close();
			in.close();
			
			// getHeaderField returns null when the response has no Set-Cookie header, and that
			// null reaches the listener as is.
			listener.onCallbackSuc(conn.getHeaderField("Set-Cookie"), dataImage);
		} catch (MalformedURLException e) {
			// Both failure branches report code 0, which keeps them apart from HTTP status codes
			// passed by onActivation's onFailed.
			listener.onCallbackFail(0, e.getMessage());
		} catch (IOException e) {
			listener.onCallbackFail(0, e.getMessage());
		} finally {
			// Runs on success and on failure alike, so the connection is always released.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	public void onActivation(Context context, String phoneNum, String alias,
			String password, String verification, String setCookie, final IOnActivationListener listener) {
		String url = "https://mail.webmail-host.example/webmail/custom/partner/snnative.do";
		final ActivationReq req = new ActivationReq();
		req.setPhoneNum(phoneNum);
		req.setMailAccount(alias);
		req.setMailPwd(password);
		req.setCode(verification);

		Gson gson = new Gson();
		String reqString = gson.toJson(req);

		Map<String, String> header = new HashMap<String, String>();
		// A null setCookie is put into the map unchanged.
		header.put("Cookie", setCookie);
		AsyncHttpUtil.simplePostRequest(context, url, reqString, -1, null,
				header, new ISimpleHttpRequestListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onFailed(int statusCode, String errorMsg) {
						// Forwards the status code and message from AsyncHttpUtil unchanged.
						listener.onCallbackFail(statusCode, errorMsg);
					}

					@Override
					public void onSuccess(String str) {
						// Passes the raw response string on without parsing it.
						listener.onCallbackSuc(str);
					}

				});
	}

}
