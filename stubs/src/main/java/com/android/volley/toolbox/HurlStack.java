/*
 * Stand-in for the HTTP transport of the app's volley fork, which no registry serves. It comes
 * before the served volley jar on the class path and replaces that jar's HurlStack: it sends a
 * request over HttpURLConnection for the jar's BasicNetwork and hands the reply back in the form
 * that network reads. The fork adds gZip, posts the body gzip-compressed when the request asks so,
 * and tells a request's CommonListener, on the main thread, how much of the body has been sent.
 */
package com.android.volley.toolbox;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class HurlStack implements HttpStack {

    /** The body goes out in pieces of this many bytes, with progress told after each. */
    private static final int PIECE = 4096;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The bytes gzip-compressed, as a body posted gzipped goes out. */
    public static byte[] gZip(byte[] data) {
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(packed);
            gzip.write(data);
            gzip.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return packed.toByteArray();
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        connection.setConnectTimeout(request.getTimeoutMs());
        connection.setReadTimeout(request.getTimeoutMs());
        connection.setUseCaches(false);
        connection.setDoInput(true);
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (request.getMethod() == Request.Method.POST) {
            connection.setRequestMethod("POST");
            byte[] body = request.getBody();
            if (body != null) {
                post(connection, request, body);
            }
        } else {
            connection.setRequestMethod("GET");
        }

        int code = connection.getResponseCode();
        if (code == -1) {
            throw new IOException("no HTTP status from " + request.getUrl());
        }
        BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
                new ProtocolVersion("HTTP", 1, 1), code, connection.getResponseMessage()));
        if (code != HttpURLConnection.HTTP_NO_CONTENT && code != HttpURLConnection.HTTP_NOT_MODIFIED) {
            BasicHttpEntity entity = new BasicHttpEntity();
            InputStream content = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            entity.setContent(content);
            entity.setContentLength(connection.getContentLength());
            entity.setContentEncoding(connection.getContentEncoding());
            entity.setContentType(connection.getContentType());
            response.setEntity(entity);
        }
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            if (field.getKey() != null) {
                response.addHeader(new BasicHeader(field.getKey(), field.getValue().get(0)));
            }
        }
        return response;
    }

    private static void post(HttpURLConnection connection, Request<?> request, byte[] body)
            throws IOException {
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", request.getBodyContentType());
        if (request.shouldPostGZip()) {
            body = gZip(body);
            connection.setRequestProperty("Content-Encoding", "gzip");
        }
        OutputStream out = connection.getOutputStream();
        for (int sent = 0; sent < body.length;) {
            int piece = Math.min(PIECE, body.length - sent);
            out.write(body, sent, piece);
            sent += piece;
            tellSent(request, body.length, sent);
        }
        out.close();
    }

    private static void tellSent(Request<?> request, final int total, final int sent) {
        final Response.ErrorListener listener = request.getErrorListener();
        if (listener instanceof Response.CommonListener) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    ((Response.CommonListener) listener).onProccessPost(total, sent);
                }
            });
        }
    }
}
