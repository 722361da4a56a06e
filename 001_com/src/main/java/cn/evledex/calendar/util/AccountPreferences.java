package cn.evledex.calendar.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.net.model.response.LoginResponse;

/**
 * The calendar account and its session, kept in the SDK's preferences.
 */
public class AccountPreferences {

	private final SharedPreferences preferences;

	private AccountPreferences(Context context) {
		preferences = context.getSharedPreferences(CalendarSDK.PREFS, Context.MODE_PRIVATE);
	}

	public static AccountPreferences getPreferences(Context context) {
		return new AccountPreferences(context);
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	/** Keeps a login's result; its ssoid is the session the calendar requests carry from now on. */
	public void saveAccount(LoginResponse response) {
		preferences.edit().putString("account", LoginResponse.account).putString("password", LoginResponse.password)
				.putString("ssoid", LoginResponse.ssoid).putString("sid", LoginResponse.ssoid)
				.putString("user_number", LoginResponse.userNumber).putString("svrinfo_url", LoginResponse.svrInfoURL)
				.putString("logout_url", LoginResponse.logoutURL).putString("rmkey", LoginResponse.rmKey)
				.putString("email", LoginResponse.email).putString("user_addr_url", LoginResponse.userAddrUrl)
				.putString("import_mcloud_url", LoginResponse.importMcloudUrl).commit();
	}
}
