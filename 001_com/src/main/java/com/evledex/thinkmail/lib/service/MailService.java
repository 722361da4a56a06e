package com.evledex.thinkmail.lib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * The mail background service; it keeps when the device was last checked with the server.
 */
public class MailService extends Service {

    private static final String PREFS = "MailService";
    private static final String KEY_LAST_CHECK_DEVICE = "lastCheckDevice";

    public static void saveLastCheckDevice(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong(KEY_LAST_CHECK_DEVICE, System.currentTimeMillis()).commit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
