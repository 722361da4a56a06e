package com.evledex.thinkmail.lib.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.controller.impl.MessagingController;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.manager.DeviceManagerControl;
import com.evledex.thinkmail.lib.manager.QueryVipManager;

/**
 * The mail background service. Each start reports the device to the server of the account in use
 * (which may answer with a wipe) at most once a check period, and fetches the VIP contacts of the
 * 139 accounts; it keeps when the device was last checked with the server, and checks the
 * accounts' inboxes as often as the most frequent of their check intervals asks.
 */
public class MailService extends Service {

    private static final String PREFS = "MailService";
    private static final String KEY_LAST_CHECK_DEVICE = "lastCheckDevice";

    public static void saveLastCheckDevice(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong(KEY_LAST_CHECK_DEVICE, System.currentTimeMillis()).commit();
    }

    private static final String ACTION_RESET = "com.evledex.thinkmail.intent.action.MAIL_SERVICE_RESET";
    private static final String ACTION_CHECK_MAIL = "com.evledex.thinkmail.intent.action.MAIL_SERVICE_CHECK_MAIL";

    /** Schedules the next check again, after an account's check interval changed. */
    public static void actionReset(Context context, Intent intent) {
        Intent reset = new Intent(context, MailService.class);
        reset.setAction(ACTION_RESET);
        context.startService(reset);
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
        if (intent != null && ACTION_CHECK_MAIL.equals(intent.getAction())) {
            for (Account account : Preferences.getPreferences(this).getAccounts()) {
                if (account.getAutomaticCheckIntervalMinutes() > 0) {
                    MessagingController.getInstance(this).synchronizeMailbox(account, LocalStore.INBOX,
                            new MessagingListener(), null);
                }
            }
        }
        reschedule();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Sets the alarm for the shortest check interval of the accounts, or cancels it when none checks. */
    private void reschedule() {
        int shortest = -1;
        for (Account account : Preferences.getPreferences(this).getAccounts()) {
            int minutes = account.getAutomaticCheckIntervalMinutes();
            if (minutes > 0 && (shortest == -1 || minutes < shortest)) {
                shortest = minutes;
            }
        }
        Intent check = new Intent(this, MailService.class);
        check.setAction(ACTION_CHECK_MAIL);
        PendingIntent pending = PendingIntent.getService(this, 0, check,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (shortest == -1) {
            alarms.cancel(pending);
        } else {
            alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + shortest * 60000L, pending);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
