package mail139.umcsdk.core;

import android.content.Context;

/** The SDK's own string settings. */
public class PrefsHelper {

	private static final String FILE = "mail139.umcsdk";
	private static final PrefsHelper INSTANCE = new PrefsHelper();

	public static PrefsHelper getInstance() {
		return INSTANCE;
	}

	/** The stored value, or "" when there is none. */
	public String getString2(Context context, String key) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, "");
	}

	public boolean putString(Context context, String key, String value) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
