package cn.evledex.library.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates to and from the server's text forms.
 */
public class DateUtil {

	/** The server's date-time form, as in "2026-12-16 09:00:00". */
	public static final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static SimpleDateFormat getSimpleDateFormat(String pattern) {
		return new SimpleDateFormat(pattern);
	}

	public static String fmtTimeMillsToString(long millis, SimpleDateFormat format) {
		synchronized (format) {
			return format.format(new Date(millis));
		}
	}

	/** The time the text gives in the format, or 0 when it can't be read. */
	public static long fmtStringToTimeMills(String text, SimpleDateFormat format) {
		try {
			synchronized (format) {
				return format.parse(text).getTime();
			}
		} catch (Exception e) {
			return 0;
		}
	}

	/** A server date ("yyyy-MM-dd") and time ("HHmm") as one time; 0 when they can't be read. */
	public static long fmtServerDateStringToTimemills(String date, String time) {
		String hhmm = StringUtil.isNullOrEmpty(time) ? "0000" : time;
		return fmtStringToTimeMills(date + " " + hhmm, getSimpleDateFormat("yyyy-MM-dd HHmm"));
	}

	/**
	 * An event's date flag for the server: the parts of its day the repeat keeps, "yyyy", "MM"
	 * and "dd" each when asked for (a yearly event "MMdd", a one-off "yyyyMMdd").
	 */
	public static String fmtTimemillsToServerDateflag01(long millis, boolean withYear, boolean withMonth,
			boolean withDay, String calendarType) {
		String pattern = (withYear ? "yyyy" : "") + (withMonth ? "MM" : "") + (withDay ? "dd" : "");
		return fmtTimeMillsToString(millis, getSimpleDateFormat(pattern));
	}

	/** The date as yyyy-MM-dd HH:mm:ss. */
	public static String getDateString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
	}
}
