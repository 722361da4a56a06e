package com.evledex.thinkmail;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app under Robolectric and prints the screen it ends on (see README, "Start").
 * With -Daccount=ADDRESS the device store holds an account with that address beforehand.
 * Left out of the test suite; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String address = System.getProperty("account");
        if (address != null && address.length() > 0) {
            Preferences preferences = Preferences.getPreferences(RuntimeEnvironment.getApplication());
            Account account = preferences.newAccount();
            account.setEmail(address);
            account.save(preferences);
        }
        System.out.println("== screen: " + AppHost.describe(AppHost.launch()));
    }
}
