package cn.evledex.calendar.util;

import android.content.Context;

import cn.evledex.library.app.BaseApplication;

/**
 * The sync token of each account: where its last event sync ended.
 */
public class SyncSettingsUtils {

	private static final String PREFS = "calendar_sync";

	/** The account's token; empty before its first sync. */
	public static String getSyncTimestamp(String account) {
		return BaseApplication.CONTEXT.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(account, "");
	}

	public static void saveSyncTimestamp(String account, String token) {
		BaseApplication.CONTEXT.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(account, token).commit();
	}
}
