package com.evledex.thinkmail.lib.commonutil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as text.
 */
public class TimeUtil {

	/** The time now as yyyyMMddHHmmss, fit for a file name. */
	public static String getCurrentTime1() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}
}
