package com.evledex.thinkmail.ui.upgrade.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.evledex.library.util.FileUtil;

import com.evledex.thinkmail.lib.EvtLogUtil;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts an entity's body to the entity's own address on a thread of its own, keeps the reply in
 * the entity, lets it decode the reply and hands it to its receiver listener on the main thread.
 */
public class AsyncHttpClient {

	private static final String TAG = "AsyncHttpClient";

	private static final int TIMEOUT = 20000;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void post(Context context, final Header[] headers, final HttpEntity httpEntity, final String contentType,
			final AEntity entity) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				entity.receiveData = send(entity.url, headers, httpEntity, contentType);
				entity.decodeReceiveData();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (entity.getReceiverListener() != null) {
							entity.getReceiverListener().onReceive(entity);
						}
					}
				});
			}
		}, TAG).start();
	}

	/** The body of the reply, or null when the request failed. */
	private static String send(String url, Header[] headers, HttpEntity httpEntity, String contentType) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			if (headers != null) {
				for (Header header : headers) {
					connection.setRequestProperty(header.getName(), header.getValue());
				}
			}
			OutputStream out = connection.getOutputStream();
			if (httpEntity != null) {
				httpEntity.writeTo(out);
			}
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return new String(FileUtil.readBytes(connection.getInputStream()), "UTF-8");
		} catch (Exception e) {
			EvtLogUtil.printStackTrace(e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
