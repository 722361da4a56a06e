package cn.evledex.calendar.util;

/**
 * Addresses of the people invited to events.
 */
public class AttendeesUtil {

	/** The 139 mail address of a mobile number. */
	public static String fmtUinTo139EmailAddress(String mobile) {
		return mobile.trim() + "@139.com";
	}
}
