package cn.evledex.library.util;

import android.util.Log;

/**
 * The SDK's log: messages go to the Android log under their tag.
 */
public class EvtLog {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void i(Class<?> clazz, String tag, String msg) {
		Log.i(tag, clazz.getSimpleName() + ": " + msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void w(String tag, Throwable e) {
		Log.w(tag, e);
	}

	public static void e(String tag, Throwable e) {
		Log.e(tag, String.valueOf(e), e);
	}

	public static void e(String tag, String msg, Throwable e) {
		Log.e(tag, String.valueOf(msg), e);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
