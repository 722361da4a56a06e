package cn.evledex.common.http.asynchttp.interfaces;

/** Told when a request starts, and of its reply body or its failure. */
public interface ISimpleHttpRequestListener {
    void onStart();

    void onSuccess(String content);

    void onFailed(int statusCode, String message);
}
