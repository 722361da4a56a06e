package cn.evledex.calendar.data;

/**
 * The calendar SDK's fixed values.
 */
public class Constants {

	/** Repeat codes of an event (send_interval): 0 is a one-off event. */
	public static final int INTERVAL_DISPOSABLE = 0;
	public static final int INTERVAL_DAY = 1;
	public static final int INTERVAL_WEEK = 2;
	public static final int INTERVAL_MONTH = 3;
	public static final int INTERVAL_YEAR = 4;

	public enum AuthType {
		QY, GR
	}

	public static AuthType AUTH_TYPE = AuthType.GR;

	/** Re-login by token (CalendarLogin.ashx) rather than by password (VirtualDiskLogin.ashx). */
	public static boolean USE_TOKEN_LOGIN = false;

	public static final String ACTION_ALARM = "cn.evledex.calendar.ACTION_ALARM";
}
