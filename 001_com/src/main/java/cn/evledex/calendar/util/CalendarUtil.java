package cn.evledex.calendar.util;

import java.util.Calendar;

/**
 * Day arithmetic for the calendar views.
 */
public class CalendarUtil {

	public static String getYearMonthDay(Calendar c) {
		return String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH));
	}

	/** The number of days of a month; the month counts from 1. */
	public static int getMDay(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** Midnight of the first day of the week the day is in. */
	public static Calendar getFirstDayOfWeek(Calendar c) {
		Calendar first = startOfDay(c);
		first.add(Calendar.DAY_OF_MONTH, -((first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7));
		return first;
	}

	public static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/** Whole days from a's day to b's day. */
	public static int daysBetween(Calendar a, Calendar b) {
		long millis = startOfDay(b).getTimeInMillis() - startOfDay(a).getTimeInMillis();
		return (int) Math.round(millis / (24.0 * 3600 * 1000));
	}

	public static boolean isSameDayOfMonth(Calendar a, Calendar b) {
		return a.get(Calendar.DAY_OF_MONTH) == b.get(Calendar.DAY_OF_MONTH);
	}

	/** True when c's day of month lies between start's and end's. */
	public static boolean isBetweenDayOfMonth(Calendar c, Calendar start, Calendar end) {
		int day = c.get(Calendar.DAY_OF_MONTH);
		return day > start.get(Calendar.DAY_OF_MONTH) && day < end.get(Calendar.DAY_OF_MONTH);
	}

	public static boolean isSameMonthDay(Calendar a, Calendar b) {
		return a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && isSameDayOfMonth(a, b);
	}

	/** True when c's month and day lie between start's and end's. */
	public static boolean isBetweenDayOfYear(Calendar c, Calendar start, Calendar end) {
		int day = monthDay(c);
		return day > monthDay(start) && day < monthDay(end);
	}

	private static int monthDay(Calendar c) {
		return c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	private static Calendar startOfDay(Calendar c) {
		Calendar day = (Calendar) c.clone();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}
}
