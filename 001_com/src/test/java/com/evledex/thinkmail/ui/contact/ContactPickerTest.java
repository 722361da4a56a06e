package com.evledex.thinkmail.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.evledex.thinkmail.ContactTestHost;
import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContactCache;
import com.evledex.thinkmail.lib.provider.AddressManager;
import com.suning.SNEmail.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactPickerTest {

    @Rule
    public final ContactTestHost host = new ContactTestHost();

    @Before
    public void setUp() throws Exception {
        MailContactCache.getInstance().clear();
    }

    @Test
    public void theHubListsTheRecentAddresses() throws Exception {
        // the recent addresses are the ones mail was sent to, as sending keeps them
        AddressManager.getInstance(host.screen).insertOrUpdateAddressOut(
                new Address("qian.yu@partner.example", "Qian Yu", host.account.getEmail()));
        ContactUserActivity hub = host.openHub();
        ListView list = (ListView) hub.findViewById(R.id.listView);
        ContactTestHost.waitForRow(list, "Qian Yu");
    }

    @Test
    public void theChosenUsersGoBackToTheCaller() throws Exception {
        Intent pick = new Intent(host.screen, ContactUserActivity.class);
        pick.putExtra(ContactUserActivity.EXTRA_IS_FOR_SELECT_USER, true);
        pick.putExtra("host_address", host.account.getEmail());
        ContactUserActivity hub = Robolectric.buildActivity(ContactUserActivity.class, pick).setup().get();
        com.evledex.thinkmail.AppHost.settle();

        hub.findViewById(R.id.company_header).performClick();
        ListView list = (ListView) hub.findViewById(R.id.listView);
        ContactTestHost.click(list, ContactTestHost.waitForRow(list, "Research（3）"));
        ContactTestHost.click(list, ContactTestHost.waitForRow(list, "Liu Yang"));
        hub.findViewById(R.id.submit_tv).performClick();

        assertTrue(hub.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(hub).getResultCode());
        List<String> chosen = new ArrayList<String>();
        for (MailContact contact : MailContactCache.getInstance()) {
            chosen.add(contact.getAddress());
        }
        assertEquals(1, chosen.size());
        assertEquals("liu.yang@corp.example", chosen.get(0));
    }
}
