/*
 * Holds one AsyncHttpClient, created when the class loads, and returns that same instance to every
 * caller.
 */
package com.evledex.thinkmail.lib.helper.net;

import com.loopj.android.http.AsyncHttpClient;

/**
 * 〈AsyncHttpClient开源第三方类库〉
 */

public class HttpClientManager {
    private static AsyncHttpClient sClient = new AsyncHttpClient();

    public static AsyncHttpClient getHttpClient() {
        return sClient;
    }

}
