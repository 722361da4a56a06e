package com.evledex.thinkmail.ui.contact;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.evledex.thinkmail.AppHost;
import com.evledex.thinkmail.ContactTestHost;
import com.evledex.thinkmail.DeviceContacts;
import com.suning.SNEmail.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactPhoneBookTest {

    @Rule
    public final ContactTestHost host = new ContactTestHost();

    @Before
    public void setUp() throws Exception {
        DeviceContacts.add("Zhou Xin", "13700000001", "zhou.xin@home.example");
        DeviceContacts.add("Wu Hao", "13700000002", "wu.hao@home.example");
    }

    @Test
    public void thePhoneBookListsTheDeviceContacts() throws Exception {
        ContactUserActivity hub = host.openHub();
        hub.findViewById(R.id.phone_header).performClick();
        Activity phoneBook = AppHost.next(hub);
        assertTrue(phoneBook instanceof LocalContactActivity);
        ListView list = (ListView) phoneBook.findViewById(R.id.listview);
        ContactTestHost.waitForRow(list, "zhou.xin@home.example");
        assertTrue(ContactTestHost.rowWith(list, "Wu Hao") >= 0);
    }

    @Test
    public void aContactWithOnlyANumberIsListedToo() throws Exception {
        DeviceContacts.add("Qian Yu", "13700000003", "");
        ContactUserActivity hub = host.openHub();
        hub.findViewById(R.id.phone_header).performClick();
        Activity phoneBook = AppHost.next(hub);
        ListView list = (ListView) phoneBook.findViewById(R.id.listview);
        ContactTestHost.waitForRow(list, "zhou.xin@home.example");
        ContactTestHost.waitForRow(list, "Qian Yu");
    }
}
