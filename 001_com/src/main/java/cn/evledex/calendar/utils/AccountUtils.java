package cn.evledex.calendar.utils;

import android.content.Context;

import com.evledex.thinkmail.lib.commonutil.LibCommon;

/**
 * The mail account the calendar is shown for.
 */
public class AccountUtils {

	/** True when the mail app runs in its OA (organisation) mail mode. */
	public static boolean isOAMail(Context context) {
		return LibCommon.isOAMailType();
	}
}
