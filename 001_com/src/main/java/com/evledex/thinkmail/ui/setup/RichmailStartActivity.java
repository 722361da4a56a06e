package com.evledex.thinkmail.ui.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The start of the app on its first run from a link: it leads to the sign-in. */
public class RichmailStartActivity extends Activity {

    public static void actionNewRichmailStartActivity(Activity activity) {
        activity.startActivity(new Intent(activity, RichmailStartActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountSetupBasics.actionNewAccount(this);
        finish();
    }
}
