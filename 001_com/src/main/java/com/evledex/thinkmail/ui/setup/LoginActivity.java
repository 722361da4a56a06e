package com.evledex.thinkmail.ui.setup;

import android.content.Context;
import android.content.Intent;

/**
 * The login screen: the account setup screen (its intent key and save139LoginAccount are this
 * screen's), started without extras.
 */
public class LoginActivity extends AccountSetupBasics {

    public static void actionNewLoginAccount(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
