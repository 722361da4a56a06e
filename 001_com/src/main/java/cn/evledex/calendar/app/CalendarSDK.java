package cn.evledex.calendar.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The calendar SDK's entry point. It keeps the session of the mail account whose calendar it
 * shows, as the mail login hands it over.
 */
public class CalendarSDK {

    private static final String PREFS = "calendar_sdk";

    private static CalendarSDK instance;

    private final Context context;
    private final SharedPreferences storage;

    private CalendarSDK(Context context) {
        this.context = context.getApplicationContext();
        storage = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized CalendarSDK getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new CalendarSDK(context);
        }
        return instance;
    }

    /** Keeps the mail session that the calendar requests are made with. */
    public void setSessionCredentials(String account, String rmkey, String sid, String partId) {
        storage.edit().putString("account", account).putString("rmkey", rmkey).putString("sid", sid)
                .putString("partId", partId).commit();
    }
}
