package cn.evledex.calendar.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Counts the calendar's usage events with the analytics service.
 */
public class MobclickAgentUtil {

	public static void onClickEvent(Context context, int id) {
		MobclickAgent.onEvent(context, "calendar_click_" + id);
	}

	public static void onCalendarUsageEvent(Context context, int id) {
		MobclickAgent.onEvent(context, "calendar_usage_" + id);
	}

	public static void onRemindUsageEvent(Context context, int id) {
		MobclickAgent.onEvent(context, "calendar_remind_" + id);
	}
}
