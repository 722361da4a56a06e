package cn.evledex.calendar.data;

import android.content.Context;

import cn.evledex.calendar.net.model.response.LoginResponse;
import cn.evledex.calendar.util.AccountPreferences;

/**
 * The signed-in calendar account and its current session.
 */
public class CalAccount {

	private final AccountPreferences preferences;

	public CalAccount(Context context) {
		preferences = AccountPreferences.getPreferences(context);
	}

	public String getAccount() {
		return preferences.getString("account", "");
	}

	public String getSid() {
		return preferences.getString("sid", "");
	}

	public String getRmkey() {
		return preferences.getString("rmkey", "");
	}

	public void setRmkey(String rmkey) {
		LoginResponse.rmKey = rmkey;
		preferences.putString("rmkey", rmkey);
	}

	public String getImportMcloudUrl() {
		return preferences.getString("import_mcloud_url", "");
	}

	public String getUserAddrUrl() {
		return preferences.getString("user_addr_url", "");
	}

	/** The account's own addresses, one text. */
	public String getFiflter() {
		return getAccount() + "," + preferences.getString("email", "");
	}
}
