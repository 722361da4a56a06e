package com.evledex.thinkmail.lib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.manager.DeviceManagerControl;
import com.evledex.thinkmail.lib.manager.QueryVipManager;

/**
 * The mail background service. Each start reports the device to the server of the account in use
 * (which may answer with a wipe) at most once a check period, and fetches the VIP contacts of the
 * 139 accounts; it keeps when the device was last checked.
 */
public class MailService extends Service {

    private static final String PREFS = "MailService";
    private static final String KEY_LAST_CHECK_DEVICE = "lastCheckDevice";

    public static void saveLastCheckDevice(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong(KEY_LAST_CHECK_DEVICE, System.currentTimeMillis()).commit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        long last = getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_LAST_CHECK_DEVICE, 0);
        Preferences preferences = Preferences.getPreferences(this);
        if (preferences.getCurrentAccount() != null
                && System.currentTimeMillis() - last >= DeviceManagerControl.CHECK_DEVICE_PERIOD) {
            DeviceManagerControl.checkDeviceAllAccount(this);
        }
        for (Account account : preferences.getAccounts()) {
            if (LibCommon.is139Server(account)) {
                new QueryVipManager(account, null, this).updateContactInfo();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
