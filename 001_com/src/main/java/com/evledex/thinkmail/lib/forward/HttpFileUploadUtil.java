package com.evledex.thinkmail.lib.forward;

import android.content.Context;

import cn.evledex.library.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Uploads files as a multipart form, from the given offset of each and at most the given
 * length, telling the listener how far it has come.
 */
public class HttpFileUploadUtil {

	private static final String BOUNDARY = "----ThinkMailFormBoundary";

	private final String url;
	private final String cookie;
	private final long offset;
	private final int length;
	private final FileUploadListener listener;
	private final Map<String, File> files = new LinkedHashMap<String, File>();

	public HttpFileUploadUtil(String url, String cookie, long offset, int length, FileUploadListener listener) {
		this.url = url;
		this.cookie = cookie;
		this.offset = offset;
		this.length = length;
		this.listener = listener;
	}

	public void addFileParameter(String name, File file) {
		files.put(name, file);
	}

	/** Sends the form, each file under the given file name, and returns the reply's text. */
	public String send(Context context, String email, String filename) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setChunkedStreamingMode(8192);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			if (cookie != null && cookie.length() > 0) {
				connection.setRequestProperty("Cookie", cookie);
			}
			OutputStream out = connection.getOutputStream();
			long sent = 0;
			for (Map.Entry<String, File> file : files.entrySet()) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
						+ "\"; filename=\"" + filename + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
						.getBytes("UTF-8"));
				InputStream in = new FileInputStream(file.getValue());
				try {
					in.skip(offset);
					byte[] buffer = new byte[8192];
					for (int n; sent < length && (n = in.read(buffer, 0, (int) Math.min(buffer.length, length - sent))) > 0;) {
						out.write(buffer, 0, n);
						sent += n;
						if (listener != null) {
							listener.onProgress(sent, length);
						}
					}
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			return new String(FileUtil.readBytes(connection.getInputStream()), "UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
