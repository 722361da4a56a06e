package cn.evledex.common.http.utils;

import android.util.Log;

/** The request log, silent until it is enabled. */
public class AsyncHttpLog {

    private static boolean enabled;

    public static void enableLog() {
        enabled = true;
    }

    public static void i(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
