package com.evledex.thinkmail.lib.forward;

import android.content.Context;

import cn.evledex.library.util.FileUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Blocking calls of the mail server, for work that already runs off the main thread. */
public class HttpRequest {

	/** POSTs the body with the session cookie and returns the reply's text. */
	public static String sendHttpPost(Context context, String email, String url, String body, String cookie,
			String charset) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=" + charset);
			if (cookie != null && cookie.length() > 0) {
				connection.setRequestProperty("Cookie", cookie);
			}
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes(charset));
			out.close();
			return new String(FileUtil.readBytes(connection.getInputStream()), charset);
		} finally {
			connection.disconnect();
		}
	}
}
