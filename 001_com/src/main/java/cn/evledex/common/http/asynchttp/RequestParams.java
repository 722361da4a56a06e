package cn.evledex.common.http.asynchttp;

import org.apache.http.HttpEntity;

/** The parameters of a request: its body, if any, and the handler of its answer. */
public class RequestParams {

    private AsyncHttpResponseHandler responseHandler;

    public AsyncHttpResponseHandler getResponseHandler() {
        return responseHandler;
    }

    public void setResponseHandler(AsyncHttpResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    /** The body of a POST; none by default. */
    public HttpEntity getEntity() {
        return null;
    }
}
