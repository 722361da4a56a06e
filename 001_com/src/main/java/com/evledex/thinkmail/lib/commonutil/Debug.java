package com.evledex.thinkmail.lib.commonutil;

import android.util.Log;

/**
 * Logs failures that the code goes on past.
 */
public class Debug {

	public static void printStackTrace(Throwable e) {
		Log.w("ThinkMail", e);
	}
}
