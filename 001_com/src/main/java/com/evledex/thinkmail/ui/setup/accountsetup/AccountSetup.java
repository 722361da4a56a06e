package com.evledex.thinkmail.ui.setup.accountsetup;

import android.app.Activity;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Provider;
import com.evledex.thinkmail.lib.helper.UMCAndMiddleWareLoginUtils;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.setup.AccountHttpSetupCheckSettings;
import com.evledex.thinkmail.ui.setup.LoginActivity;

/**
 * Sets up an account on a provider's own HTTP mail server: its store URI from the provider,
 * then a login check, then the account is saved and the accounts are shown.
 */
public class AccountSetup {

    private final Provider provider;
    private final Activity activity;

    AccountSetup(Provider provider, Activity activity) {
        this.provider = provider;
        this.activity = activity;
    }

    /** Fills in the account's server settings; false when the provider gives none. */
    public boolean finishAutoSetup(Account account, String user, String password) {
        return new UMCAndMiddleWareLoginUtils().mail139LoginSetup(activity, provider, account, user, password);
    }

    /** Checks the settings by logging in; the screen hears the result for request 1. */
    public void initData(Account account) {
        AccountHttpSetupCheckSettings.AccountHttpSetupCheckSettings(activity, account);
    }

    public void saveAccount(Account account) {
        LoginActivity.save139LoginAccount(activity, account);
    }

    public void listAccounts() {
        Accounts.listAccounts(activity, true);
        activity.finish();
    }
}
