package cn.evledex.common.http.asynchttp;

import android.content.Context;

import cn.evledex.common.http.asynchttp.interfaces.ISimpleHttpRequestListener;
import cn.evledex.common.http.asynchttp.interfaces.ISimpleJsonRequestListener;
import cn.evledex.common.http.utils.AsyncHttpLog;
import cn.evledex.library.util.FileUtil;

import com.google.gson.Gson;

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

    /** Posts an XML body with the default timeout. */
    public static void simplePostRequest(Context context, String url, String body, ISimpleHttpRequestListener listener) {
        simplePostRequest(context, url, body, 0, null, null, listener);
    }

    /** Posts the request object as JSON and hands back the reply parsed into the given class. */
    public static <T> void simpleJsonRequest(Context context, String url, Object request, Class<T> responseClass,
            ISimpleJsonRequestListener<T> listener) {
        simpleJsonRequest(context, url, request, responseClass, 0, null, null, listener);
    }

    public static <T> void simpleJsonRequest(Context context, String url, Object request, Class<T> responseClass,
            int timeout, Map<String, String> headers, ISimpleJsonRequestListener<T> listener) {
        simpleJsonRequest(context, url, request, responseClass, timeout, null, headers, listener);
    }

    /** @param contentType the body's type; null for JSON */
    public static <T> void simpleJsonRequest(Context context, String url, Object request, final Class<T> responseClass,
            int timeout, String contentType, Map<String, String> headers, final ISimpleJsonRequestListener<T> listener) {
        simplePostRequest(context, url, new Gson().toJson(request), timeout,
                contentType != null ? contentType : "application/json; charset=utf-8", headers,
                new ISimpleHttpRequestListener() {
                    @Override
                    public void onStart() {
                        listener.onStart();
                    }

                    @Override
                    public void onSuccess(String content) {
                        T response;
                        try {
                            response = new Gson().fromJson(content, responseClass);
                        } catch (RuntimeException e) {
                            listener.onFailed(-1, String.valueOf(e.getMessage()));
                            return;
                        }
                        listener.onSuccess(response);
                    }

                    @Override
                    public void onFailed(int statusCode, String message) {
                        listener.onFailed(statusCode, message);
                    }
                });
    }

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
                    String content = in == null ? "" : new String(FileUtil.readBytes(in), "UTF-8");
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

}
