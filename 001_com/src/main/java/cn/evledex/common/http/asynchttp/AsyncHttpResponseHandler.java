package cn.evledex.common.http.asynchttp;

import java.io.IOException;
import java.net.HttpURLConnection;

/** Takes the answer of a request, or hears that it was cancelled or failed. */
public abstract class AsyncHttpResponseHandler {

    private volatile boolean cancelled;

    /** Called before the request is sent, to add headers such as Range. */
    public void prepare(HttpURLConnection connection) {
    }

    /** Reads the answer; runs on the request's worker thread. */
    public abstract void onResponse(HttpURLConnection connection) throws IOException;

    public abstract void onFailure(int statusCode, String message);

    public void onCancel() {
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void sendCancelMessage() {
        cancelled = true;
        onCancel();
    }
}
