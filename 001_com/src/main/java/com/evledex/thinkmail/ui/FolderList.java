package com.evledex.thinkmail.ui;

import android.content.Context;

import com.evledex.thinkmail.lib.Preferences;

/**
 * The folder list of an account.
 */
public class FolderList {

    /** How many accounts the app holds at most. */
    private static final int MAX_ACCOUNTS = 5;

    /** Whether one more account may be added. */
    public static boolean isSupportAddAcount(Context context) {
        return Preferences.getPreferences(context).getAccounts().length < MAX_ACCOUNTS;
    }
}
