/*
 * Gates android.util.Log error, debug and info output behind one static flag, on by default. Since
 * the flag is static, setEnabled on the shared instance affects every caller.
 */
package mail139.umcsdk.core;

import android.util.Log;

public class Logger {

	public static final Logger instance = new Logger();

	public static Logger getInstance() {
		return instance;
	}

	public static boolean enabled = true;

	public void setEnabled(boolean enabled) {
		Logger.enabled = enabled;
	}

	public final static void logError(String tag, String message) {
		if (enabled) {
			Log.e(tag, message);
		}
	}

	public final static void logDebug(String tag, String message) {
		if (enabled) {
			Log.d(tag, message);
		}
	}

	public final static void logInfo(String tag, String message) {
		if (enabled) {
			Log.i(tag, message);
		}
	}
}
