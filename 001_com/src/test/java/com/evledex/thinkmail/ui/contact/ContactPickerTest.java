package com.evledex.thinkmail.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.evledex.thinkmail.AppHost;
import com.evledex.thinkmail.ContactTestHost;
import com.evledex.thinkmail.MailTestHost;
import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContactCache;
import com.evledex.thinkmail.lib.provider.AddressManager;
import com.evledex.thinkmail.ui.messagecompose.MessageCompose;
import com.evledex.thinkmail.ui.view.input.MailAddressViewContainer;
import com.suning.SNEmail.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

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

    @Test
    public void twoUsersPickedInComposeGetTheMail() throws Exception {
        MessageCompose.actionCompose(host.screen, "");
        final MessageCompose compose = (MessageCompose) AppHost.next(host.screen);
        compose.findViewById(R.id.add_contact).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(compose).getNextStartedActivityForResult();
        ContactUserActivity picker = Robolectric.buildActivity(ContactUserActivity.class, pick.intent).setup().get();
        AppHost.settle();
        picker.findViewById(R.id.company_header).performClick();
        ListView list = (ListView) picker.findViewById(R.id.listView);
        ContactTestHost.click(list, ContactTestHost.waitForRow(list, "Research（3）"));
        ContactTestHost.click(list, ContactTestHost.waitForRow(list, "Wang Fang"));
        ContactTestHost.click(list, ContactTestHost.waitForRow(list, "Chen Jie"));
        picker.findViewById(R.id.submit_tv).performClick();
        shadowOf(compose).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("wang.fang@corp.example, chen.jie@corp.example",
                ((MailAddressViewContainer) compose.findViewById(R.id.to)).getText());

        ((EditText) compose.findViewById(R.id.subject)).setText("Plan");
        compose.getSupportActionBar().getCustomView().findViewById(R.id.text_send).performClick();
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return compose.isFinishing();
            }
        });
        for (Map<String, Object> message : host.mail.server.messages(MailTestHost.USER)) {
            if ("Plan".equals(message.get("subject"))) {
                assertEquals("wang.fang@corp.example, chen.jie@corp.example", message.get("to"));
                return;
            }
        }
        throw new AssertionError("not sent");
    }
}
