/*
 * Stand-in for the reply class of the app's volley fork, which no registry serves. It comes before
 * the served volley jar on the class path and replaces that jar's Response: what a request parsed
 * (or the error it met), and the callbacks the app hands its requests. The fork adds
 * CommonListener, an error callback that is also told how far a request has got.
 */
package com.android.volley;

public class Response<T> {

    /** Takes a request's parsed result. */
    public interface Listener<T> {
        void onResponse(T response);
    }

    /** Takes the error a request ended with. */
    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    /** The fork's error callback that also hears progress: the body's bytes sent of all of them. */
    public interface CommonListener extends ErrorListener {
        void onProccessResponse(int progress);

        void onProccessPost(int total, int currentProgress);
    }

    /** The parsed reply; null when the request failed. */
    public final T result;
    /** What the disk cache keeps of the reply; null when it failed. */
    public final Cache.Entry cacheEntry;
    /** Why the request failed; null when it succeeded. */
    public final VolleyError error;
    /** Set by the cache dispatcher when a stale cached reply goes out ahead of a fresh one. */
    public boolean intermediate;

    private Response(T result, Cache.Entry cacheEntry, VolleyError error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }

    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<T>(result, cacheEntry, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(null, null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
