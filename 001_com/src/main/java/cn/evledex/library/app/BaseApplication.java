package cn.evledex.library.app;

import android.content.Context;

/**
 * The application context for code that is handed none; the calendar SDK sets it.
 */
public class BaseApplication {

	public static Context CONTEXT;
}
