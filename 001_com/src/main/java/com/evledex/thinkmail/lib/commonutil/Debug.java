package com.evledex.thinkmail.lib.commonutil;

/** Reports a caught exception to the log. */
public class Debug {

    public static void printStackTrace(Exception e) {
        LogUtil.w("Debug", e);
    }
}
