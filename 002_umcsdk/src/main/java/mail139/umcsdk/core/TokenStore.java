/*
 * Reads tokens keyed by phone number from the private "token" SharedPreferences file, through one
 * lazily created shared instance; a missing key yields an empty string.
 */
package mail139.umcsdk.core;

import android.content.Context;
import android.content.SharedPreferences;

public class TokenStore {
	private String prefsName = "token";
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	public TokenStore(Context context) {
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	private static TokenStore instance = null;

	public static TokenStore getInstance(Context context) {
		if (instance == null) {
			instance = new TokenStore(context);
		}
		return instance;
	}

	public String getToken(String phoneNum) {
		return prefs.getString(phoneNum, "");
	}
}
