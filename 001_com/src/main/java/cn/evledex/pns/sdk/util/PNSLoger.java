/*
 * Sends log calls to android.util.Log and passes each message to PnsEvtLogUtil.writeLogToFile, but
 * only while PushManager.isDebug is true. Otherwise every call does nothing. Two helpers turn a
 * range of bytes into hex or ASCII text for dumping frames.
 */
package cn.evledex.pns.sdk.util;

import android.util.Log;

import cn.evledex.pns.sdk.PushManager;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

/**
 * @description:Logger
 */
public class PNSLoger {

	protected static PrintStream logOutput;

	protected static int level = PNSLoger.ERROR;

	public static final int VERBOSE = 0;

	public static final int DEBUG = 1;

	public static final int INFO = 2;

	public static final int WARN = 3;

	public static final int ERROR = 4;
	
	private static final boolean _DEBUG = true;
	
	private static final String TAG="rich_push";

	public static void setLevel(int newLevel) {
		level = newLevel;
	}
	
	public static void setLogOutput(PrintStream ps) {
		logOutput = ps;
	}

	public static final void e(String tag, String msg) {
		if(PushManager.isDebug){
			Log.e(tag, msg);
			//存入文件
			PnsEvtLogUtil.writeLogToFile(msg);
		}
	}

	/**
	 * Only msg is written to the file. The Throwable goes to Log alone, here and in the other
	 * three-argument variants.
	 */
	public static final void e(String tag, String msg, Throwable tr) {
		if(PushManager.isDebug){
			Log.e(tag, msg, tr);
			PnsEvtLogUtil.writeLogToFile(msg);
		}
	}

	public static final void w(String tag, String msg) {
		if(PushManager.isDebug){
			Log.w(tag, msg);
			PnsEvtLogUtil.writeLogToFile(msg);			
		}
	}

	public static final void w(String tag, String msg, Throwable tr) {
		if(PushManager.isDebug){
			Log.w(tag, msg, tr);
			//存入文件
			PnsEvtLogUtil.writeLogToFile(msg);			
		}		
	}

	public static final void i(String tag, String msg) {
		if(PushManager.isDebug){
			Log.i(tag, msg);
			PnsEvtLogUtil.writeLogToFile(msg);			
		}
	}

	public static final void i(String tag, String msg, Throwable tr) {
		if(PushManager.isDebug){
			Log.i(tag, msg, tr);
			PnsEvtLogUtil.writeLogToFile(msg);			
		}
	}

	public static final void d(String tag, String msg) {
		if(PushManager.isDebug){
			Log.d(tag, msg);
			PnsEvtLogUtil.writeLogToFile(msg);			
		}
	}

	public static final void d(String tag, String msg, Throwable tr) {
		if(PushManager.isDebug){
			Log.d(tag, msg, tr);
			PnsEvtLogUtil.writeLogToFile(msg);			
		}
	}
	/**
	 * Uses the fixed tag rich_push in place of a caller tag.
	 */
	public static final void v(String msg) {
		if(PushManager.isDebug){
			Log.v(TAG, msg);
			PnsEvtLogUtil.writeLogToFile(msg);
		}
	}
	public static final void v(String tag, String msg) {
		if(PushManager.isDebug){
			Log.v(tag, msg);
			PnsEvtLogUtil.writeLogToFile(msg);
		}
	}

	public static final void v(String tag, String msg, Throwable tr) {
		if(PushManager.isDebug){
			Log.v(tag, msg, tr);
			PnsEvtLogUtil.writeLogToFile(msg);
		}
	}

	private static final String hexDigits = "0123456789abcdef";
	
	/**
	 * Writes each byte as two lowercase hex digits separated by spaces. For bytes 0x1F and 0xA0 it
	 * gives "1f a0". The end is clamped to the array length, so a len past the end is cut short.
	 */
	public static final String dumpHex(byte[] bytes, int offset, int len) {
        StringBuilder sb = new StringBuilder();
        int end = Math.min(offset + len, bytes.length);
        for (int i = offset; i < end; i++) {
            byte b = bytes[i];
            // b >>> 4 works on the sign-extended int, so the & 0x0f mask is what keeps only the
            // high nibble. For 0xA0 this gives index 10, which is 'a'.
            sb.append(" ").append(hexDigits.charAt(b >>> 4 & 0x0f)).append(hexDigits.charAt(b & 0x0f));
        }
        // Drops the leading space. An empty range gives "".
        return sb.length() > 1 ? sb.substring(1) : sb.toString();
    }

    /**
     * Unlike dumpHex, len is not clamped here, so the String constructor throws if offset + len
     * passes the array end.
     */
    public static final String dumpAscii(byte[] bytes, int offset, int len) {
        try {
            return new String(bytes, offset, len, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            return "Can not decode as US-ASCII.";
        }
    }
}
