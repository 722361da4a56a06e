package com.evledex.thinkmail.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.TextView;

import com.evledex.thinkmail.AppHost;
import com.evledex.thinkmail.MailTestHost;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.ui.Accounts;
import com.suning.SNEmail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountHttpSetupCheckSettingsTest {

    private MailTestHost host;

    @Before
    public void startServer() throws Exception {
        host = new MailTestHost();
    }

    @After
    public void stopServer() {
        host.stop();
    }

    @Test
    public void signingInToTheOwnServerSavesTheAccountAndShowsIt() throws Exception {
        Activity serverScreen = host.signIn(MailTestHost.PASSWORD);

        assertNotNull(Preferences.getPreferences(RuntimeEnvironment.getApplication()).getAccountByEmail(MailTestHost.USER));
        Activity accounts = AppHost.next(serverScreen);
        assertEquals(Accounts.class, accounts.getClass());
        assertEquals(MailTestHost.USER, ((TextView) accounts.findViewById(R.id.folder_account)).getText().toString());
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        Activity serverScreen = host.signIn("wrong");

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.errorpassword),
                AppHost.toastText());
        assertEquals(0, Preferences.getPreferences(RuntimeEnvironment.getApplication()).getAccounts().length);
        assertFalse(serverScreen.isFinishing());
    }
}
