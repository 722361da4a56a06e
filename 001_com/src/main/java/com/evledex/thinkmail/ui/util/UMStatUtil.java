package com.evledex.thinkmail.ui.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Reports the user's choices to the analytics service.
 */
public class UMStatUtil {

	public static void onEvent(Context context, String eventId, String value) {
		MobclickAgent.onEvent(context, eventId, value);
	}
}
