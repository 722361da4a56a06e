package com.evledex.thinkmail.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evledex.thinkmail.AccountManagerHost;
import com.evledex.thinkmail.AppHost;
import com.evledex.thinkmail.ContactTestHost;
import com.evledex.thinkmail.DeviceContacts;
import com.evledex.thinkmail.UmcTestHost;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.service.MailService;
import com.suning.SNEmail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.provider.ContactsContract;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountManagerHost.class)
public class ContactVipTest {

    private static final String PHONE = "13800000001";
    private static final String EMAIL = PHONE + "@139.com";

    private UmcTestHost host;

    @Before
    public void setUp() throws Exception {
        DeviceContacts.clear();
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        host = new UmcTestHost();
        host.signIn.addUser(PHONE, "abc135");
        host.mail.addressBook.addGroup(EMAIL, "1", "Family");
        host.mail.addressBook.addContact(EMAIL, "1", "5001", "Zhou Min", "zhou.min@family.example", "13600000001");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void settingVipFromTheDetailReachesTheServer() throws Exception {
        Activity login = AppHost.launch();
        ((EditText) login.findViewById(R.id.login_account_email)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.login_account_password)).setText("abc135");
        login.findViewById(R.id.next).performClick();
        AppHost.runForResult(login);
        final Preferences preferences = Preferences.getPreferences(login);
        final Account account = preferences.getAccountByEmail(EMAIL);

        // the mail service that the sign-in starts fetches the VIP group
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(MailService.class, service).create().startCommand(0, 1);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return account.getVipFolderIdFor139Server(preferences) != null;
            }
        });

        ContactUserActivity.actionShowContactUserActivity(login, account);
        ContactUserActivity hub = (ContactUserActivity) AppHost.next(login);
        hub.findViewById(R.id.person_header).performClick();
        ListView list = (ListView) hub.findViewById(R.id.listView);
        // the 139 book shows its groups open
        ContactTestHost.waitForRow(list, "Family（1）");
        ContactTestHost.click(list, ContactTestHost.waitForRow(list, "Zhou Min"));

        final Activity detail = AppHost.next(hub);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Zhou Min".equals(((TextView) detail.findViewById(R.id.nameTextView)).getText().toString());
            }
        });
        final TextView vipBar = (TextView) detail.findViewById(R.id.setVipBar);
        assertEquals(detail.getString(R.string.set_vip), vipBar.getText().toString());
        vipBar.performClick();
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.getString(R.string.cancel_vip).equals(vipBar.getText().toString());
            }
        });
        assertTrue(host.mail.addressBook.vipAddresses(EMAIL).contains("zhou.min@family.example"));
    }
}
