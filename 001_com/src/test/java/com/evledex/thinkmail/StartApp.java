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
 * With -Dsignin=ADDRESS:PASSWORD@HOST:PORT it signs in through the login screens to the mail
 * server at HOST:PORT (a stand-in running there) and ends on the inbox once its mail is listed.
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
        String signIn = System.getProperty("signin");
        if (signIn != null && signIn.length() > 0) {
            android.app.Activity main = signIn(signIn);
            System.out.println("== screen: " + main.getClass().getName());
            android.widget.ListView list = (android.widget.ListView) main.findViewById(com.suning.SNEmail.R.id.list);
            for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
                android.view.View row = list.getAdapter().getView(i, null, list);
                System.out.println("  " + text(row, com.suning.SNEmail.R.id.address_text) + " | "
                        + text(row, com.suning.SNEmail.R.id.subject_text) + " | " + text(row, com.suning.SNEmail.R.id.date_text));
            }
            return;
        }
        System.out.println("== screen: " + AppHost.describe(AppHost.launch()));
    }

    private static String text(android.view.View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    /** Signs in as ADDRESS:PASSWORD@HOST:PORT through the screens and waits for the inbox's mail. */
    private static android.app.Activity signIn(String signIn) throws Exception {
        int at = signIn.lastIndexOf('@');
        String[] user = signIn.substring(0, at).split(":", 2);
        android.app.Activity login = AppHost.launch();
        ((android.widget.EditText) login.findViewById(com.suning.SNEmail.R.id.login_account_email)).setText(user[0]);
        ((android.widget.EditText) login.findViewById(com.suning.SNEmail.R.id.login_account_password)).setText(user[1]);
        login.findViewById(com.suning.SNEmail.R.id.next).performClick();
        AppHost.runForResult(login);
        android.app.Activity server = AppHost.next(login);
        ((android.widget.EditText) server.findViewById(com.suning.SNEmail.R.id.server_address)).setText(signIn.substring(at + 1));
        server.findViewById(com.suning.SNEmail.R.id.server_ok).performClick();
        AppHost.runForResult(server);
        final android.app.Activity main = AppHost.next(server);
        final android.widget.ListView list = (android.widget.ListView) main.findViewById(com.suning.SNEmail.R.id.list);
        AppHost.waitUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount();
            }
        });
        return main;
    }
}
