package cn.evledex.calendar.net;

import cn.evledex.calendar.framework.net.AEntity;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;

import java.util.Map;

/**
 * Sends calendar request entities over HTTP: a POST of the entity's XML body with its headers.
 */
public class CalendarHttpSender {

	private static final int TIMEOUT = 20000;

	private final DefaultHttpClient client;

	public CalendarHttpSender() {
		client = new DefaultHttpClient(new PoolingClientConnectionManager()); // the proxy's threads send at once
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
	}

	/** The task that sends the entity and then tells its listener, to run on any thread. */
	public Runnable newRequest(AEntity entity) {
		HttpPost post = new HttpPost(entity.url);
		for (Map.Entry<String, String> header : entity.httpHeaders.entrySet()) {
			post.addHeader(header.getKey(), header.getValue());
		}
		String body = entity.getSendData();
		if (body != null) {
			StringEntity content = new StringEntity(body, "UTF-8");
			content.setContentType("application/xml; charset=utf-8");
			post.setEntity(content);
		}
		return new AsyncHttpRequest(client, new BasicHttpContext(), post, entity);
	}
}
