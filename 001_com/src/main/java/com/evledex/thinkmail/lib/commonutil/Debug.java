package com.evledex.thinkmail.lib.commonutil;

import android.util.Log;

/** Logs caught exceptions. */
public class Debug {

    private static final String TAG = "ThinkMail";

    public static void printStackTrace(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
