/*
 * Stand-in for the request base class of the app's volley fork, which no registry serves. It comes
 * before the served volley jar on the class path and replaces that jar's Request, with the members
 * the app's requests use and those the jar's queue, dispatchers, network and delivery call. The
 * fork adds sending the body gzip-compressed (setShouldPostGZip); it is on unless a caller turns
 * it off, as the controls whose servers take plain bodies do.
 */
package com.android.volley;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

public abstract class Request<T> implements Comparable<Request<T>> {

    /** The HTTP methods the app sends, by the numbers its controls pass. */
    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    /** Which queued request goes out first: higher before lower, then in the order added. */
    public enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    private static final String CHARSET = "UTF-8";

    private final int method;
    private final String url;
    private String redirectUrl;
    private final Response.ErrorListener errorListener;
    private RequestQueue queue;
    private int sequence;
    private Object tag;
    private boolean shouldCache = true;
    private boolean shouldPostGZip = true;
    private volatile boolean canceled;
    private boolean delivered;
    private RetryPolicy retryPolicy = new DefaultRetryPolicy();
    private Cache.Entry cacheEntry;

    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod() {
        return method;
    }

    /** The address to fetch: where the server redirected to, if it did. */
    public String getUrl() {
        return redirectUrl != null ? redirectUrl : url;
    }

    public String getOriginUrl() {
        return url;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getCacheKey() {
        return method + ":" + url;
    }

    public Response.ErrorListener getErrorListener() {
        return errorListener;
    }

    public Request<?> setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public Request<?> setRequestQueue(RequestQueue queue) {
        this.queue = queue;
        return this;
    }

    public final Request<?> setSequence(int sequence) {
        this.sequence = sequence;
        return this;
    }

    public final Request<?> setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
        return this;
    }

    public final boolean shouldCache() {
        return shouldCache;
    }

    public final Request<?> setShouldPostGZip(boolean shouldPostGZip) {
        this.shouldPostGZip = shouldPostGZip;
        return this;
    }

    public final boolean shouldPostGZip() {
        return shouldPostGZip;
    }

    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public final int getTimeoutMs() {
        return retryPolicy.getCurrentTimeout();
    }

    public Request<?> setCacheEntry(Cache.Entry cacheEntry) {
        this.cacheEntry = cacheEntry;
        return this;
    }

    public Cache.Entry getCacheEntry() {
        return cacheEntry;
    }

    /** Counts this request's traffic under its host. */
    public int getTrafficStatsTag() {
        String host = url == null ? null : Uri.parse(url).getHost();
        return host == null ? 0 : host.hashCode();
    }

    public Priority getPriority() {
        return Priority.NORMAL;
    }

    /** Notes a step of the request's way through the queue in the debug log. */
    public void addMarker(String marker) {
        VolleyLog.v("%s %s", marker, url);
    }

    /** Called by the dispatchers and the delivery once the request is done with. */
    void finish(String reason) {
        addMarker(reason);
        if (queue != null) {
            queue.finish(this);
        }
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void markDelivered() {
        delivered = true;
    }

    public boolean hasHadResponseDelivered() {
        return delivered;
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    /** Form fields to post; none unless a subclass gives them. */
    protected Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + CHARSET;
    }

    /** The form fields url-encoded, or null when there are none. */
    public byte[] getBody() throws AuthFailureError {
        Map<String, String> params = getParams();
        if (params == null || params.isEmpty()) {
            return null;
        }
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(param.getKey(), CHARSET)).append('=')
                        .append(URLEncoder.encode(param.getValue(), CHARSET));
            }
            return form.toString().getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected VolleyError parseNetworkError(VolleyError volleyError) {
        return volleyError;
    }

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    @Override
    public int compareTo(Request<T> other) {
        int byPriority = other.getPriority().ordinal() - getPriority().ordinal();
        return byPriority != 0 ? byPriority : sequence - other.sequence;
    }
}
