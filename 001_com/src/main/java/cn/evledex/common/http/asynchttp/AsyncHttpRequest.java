package cn.evledex.common.http.asynchttp;

import android.content.Context;

import cn.evledex.common.http.asynchttp.interfaces.IHttpRequestCancelListener;
import cn.evledex.common.http.utils.AsyncHttpLog;
import cn.evledex.library.base.threadpool.manager.ThreadTaskObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;

/**
 * One request run on a worker of the chosen thread pool; its answer goes to the handler of its
 * parameters.
 */
public class AsyncHttpRequest {

    private static final String TAG = "AsyncHttpRequest";
    private static final int TIMEOUT = 20000;

    private int threadPoolType = 0;
    private RequestParams params = null;
    private ThreadTaskObject task = null;

    public void setThreadPoolType(int threadPoolType) {
        this.threadPoolType = threadPoolType;
    }

    public void get(Context context, String url, RequestParams params) {
        send("GET", url, params);
    }

    public void post(Context context, String url, RequestParams params) {
        send("POST", url, params);
    }

    /** Stops the request; the handler hears of it, then the listener. */
    public void cancel(IHttpRequestCancelListener listener) {
        if (task != null) {
            task.cancel();
        }
        if (params != null && params.getResponseHandler() != null) {
            params.getResponseHandler().sendCancelMessage();
        }
        if (listener != null) {
            listener.onCancel();
        }
    }

    private void send(final String method, final String url, final RequestParams params) {
        this.params = params;
        final AsyncHttpResponseHandler handler = params.getResponseHandler();
        task = new ThreadTaskObject(threadPoolType, TAG) {
            @Override
            public void run() {
                if (handler.isCancelled()) {
                    return;
                }
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    connection.setRequestMethod(method);
                    handler.prepare(connection);
                    HttpEntity entity = params.getEntity();
                    if ("POST".equals(method) && entity != null) {
                        connection.setDoOutput(true);
                        if (entity.getContentType() != null) {
                            connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
                        }
                        OutputStream out = connection.getOutputStream();
                        entity.writeTo(out);
                        out.close();
                    }
                    int status = connection.getResponseCode();
                    AsyncHttpLog.i(TAG, url + " -> " + status);
                    if (status >= 200 && status < 300) {
                        handler.onResponse(connection);
                    } else {
                        handler.onFailure(status, connection.getResponseMessage());
                    }
                } catch (Exception e) {
                    if (!handler.isCancelled()) {
                        handler.onFailure(-1, String.valueOf(e.getMessage()));
                    }
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        };
        task.start();
    }
}
