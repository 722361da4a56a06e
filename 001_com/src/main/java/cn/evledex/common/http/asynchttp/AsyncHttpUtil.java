package cn.evledex.common.http.asynchttp;

import android.content.Context;

import cn.evledex.common.http.asynchttp.interfaces.ISimpleHttpRequestListener;
import cn.evledex.common.http.utils.AsyncHttpLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts a body and hands the reply to a listener. Requests run on a pool of their own and the
 * listener is called there, not on the caller's thread, so a caller may wait for it.
 */
public class AsyncHttpUtil {

    private static final String TAG = "AsyncHttpUtil";
    private static final int DEFAULT_TIMEOUT = 20000;
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    /**
     * @param timeout     milliseconds; 0 or less for the default
     * @param contentType the body's type; null for XML
     * @param headers     extra HTTP headers, or null
     */
    public static void simplePostRequest(Context context, final String url, final String body, final int timeout,
            final String contentType, final Map<String, String> headers, final ISimpleHttpRequestListener listener) {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(timeout > 0 ? timeout : DEFAULT_TIMEOUT);
                    connection.setReadTimeout(timeout > 0 ? timeout : DEFAULT_TIMEOUT);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type",
                            contentType != null ? contentType : "application/xml; charset=utf-8");
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    OutputStream out = connection.getOutputStream();
                    out.write(body == null ? new byte[0] : body.getBytes("UTF-8"));
                    out.close();
                    int status = connection.getResponseCode();
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    String content = in == null ? "" : read(in);
                    AsyncHttpLog.i(TAG, url + " -> " + status);
                    if (status >= 200 && status < 300) {
                        listener.onSuccess(content);
                    } else {
                        listener.onFailed(status, content);
                    }
                } catch (Exception e) {
                    AsyncHttpLog.i(TAG, url + " failed: " + e);
                    listener.onFailed(-1, String.valueOf(e.getMessage()));
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
