package com.evledex.thinkmail.ui.setup;

import android.content.Context;

import com.evledex.thinkmail.lib.Account;

/**
 * The account's server settings: the server address screen, opened for an account that
 * exists or is being set up.
 */
public class AccountSetupAccountInfo extends SetThinkmailServerActivity {

    public static void actionSelectAccountInfo(Context context, Account account, boolean newAccount) {
        context.startActivity(intent(context, AccountSetupAccountInfo.class, account.getUuid(), account.getEmail(),
                account.getPassword(), newAccount));
    }
}
