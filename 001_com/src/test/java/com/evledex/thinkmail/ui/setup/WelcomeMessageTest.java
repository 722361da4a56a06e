package com.evledex.thinkmail.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.TextView;

import com.evledex.thinkmail.AppHost;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.ui.Accounts;
import com.suning.SNEmail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeMessageTest {

    @Test
    public void firstStartOpensTheLoginScreen() throws Exception {
        Activity screen = AppHost.launch();

        assertEquals(LoginActivity.class, screen.getClass());
        assertNotNull(screen.findViewById(R.id.login_account_email));
        assertNotNull(screen.findViewById(R.id.login_account_password));
    }

    @Test
    public void aSavedAccountOpensTheAccountsScreen() throws Exception {
        Preferences preferences = Preferences.getPreferences(RuntimeEnvironment.getApplication());
        Account account = preferences.newAccount();
        account.setEmail("a@localhost");
        account.save(preferences);

        Activity screen = AppHost.launch();

        assertEquals(Accounts.class, screen.getClass());
        assertEquals("a@localhost", ((TextView) screen.findViewById(R.id.folder_account)).getText().toString());
    }
}
