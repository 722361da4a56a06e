package cn.evledex.common.http.asynchttp.interfaces;

/** Told when a request has been cancelled. */
public interface IHttpRequestCancelListener {
    void onCancel();
}
