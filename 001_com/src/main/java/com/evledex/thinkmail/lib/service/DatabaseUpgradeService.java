package com.evledex.thinkmail.lib.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;

/**
 * Opens every account's store, which brings its schema up to date, then broadcasts
 * "DatabaseUpgradeService.upgradeComplete" in the app.
 */
public class DatabaseUpgradeService extends IntentService {

    public static final String ACTION_UPGRADE_COMPLETE = "DatabaseUpgradeService.upgradeComplete";

    public DatabaseUpgradeService() {
        super("DatabaseUpgradeService");
    }

    public static void startService(Context context) {
        context.startService(new Intent(context, DatabaseUpgradeService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        for (Account account : Preferences.getPreferences(this).getAccounts()) {
            try {
                account.getLocalStore();
            } catch (Exception e) {
                // a store that can't be opened is upgraded when it next opens
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_UPGRADE_COMPLETE));
    }
}
