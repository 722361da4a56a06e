package com.evledex.thinkmail.lib.forward;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
			return read(connection.getInputStream(), charset);
		} finally {
			connection.disconnect();
		}
	}

	static String read(InputStream in, String charset) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString(charset);
		} finally {
			in.close();
		}
	}
}
