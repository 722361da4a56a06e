package com.evledex.thinkmail.lib.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small string settings of the 139 sign-in, kept in the app's preferences.
 */
public class Mail139SharedPreferences {

    private static final String NAME = "mail139";
    private static final Mail139SharedPreferences INSTANCE = new Mail139SharedPreferences();

    public static Mail139SharedPreferences getInstance() {
        return INSTANCE;
    }

    /** The stored value, or "" when there is none. */
    public String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
