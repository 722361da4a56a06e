/*
 * Unchecked exception for database failures that can carry an integer code and logs to the Android
 * error log when constructed.
 */
package cn.evledex.common.database.exception;

import android.util.Log;

public class DatabaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private static final String TAG = DatabaseException.class.getName();
	
	/**
	 * Set by the constructors that take a code; otherwise it stays -1 unless setExceptionCode is called.
	 */
	private int exceptionCode = -1;

	public DatabaseException(int code, String detailMessage) {
		// The message is the code followed directly by the text with no separator, so code 3 and
		// "x" give "3x".
		super(code + detailMessage);
		this.exceptionCode = code;
		Log.e(TAG, code + "");
	}

	public DatabaseException(int code, Throwable throwable) {
		// The message is just the code as text; the cause keeps the details.
		super(code+"", throwable);
		this.exceptionCode = code;
		Log.e(TAG, code + "");
	}

	public DatabaseException(String detailMessage) {
		super(detailMessage);
		// Only the text is logged; the code stays -1.
		Log.e(TAG,detailMessage);
	}
	
	public DatabaseException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		Log.e(TAG,detailMessage);
	}

	public int getExceptionCode() {
		return exceptionCode;
	}

	public void setExceptionCode(int exceptionCode) {
		this.exceptionCode = exceptionCode;
	}
}
