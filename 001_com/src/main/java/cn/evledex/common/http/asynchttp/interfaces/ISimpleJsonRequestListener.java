package cn.evledex.common.http.asynchttp.interfaces;

/** Told when a JSON request starts, and of its reply parsed into T or of its failure. */
public interface ISimpleJsonRequestListener<T> {
    void onStart();

    void onSuccess(T response);

    void onFailed(int statusCode, String message);
}
