package com.evledex.thinkmail.ui.contact;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.evledex.thinkmail.ContactTestHost;
import com.suning.SNEmail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactPersonalTest {

    private ContactTestHost host;

    @Before
    public void setUp() throws Exception {
        host = new ContactTestHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void openingTheGroupShowsItsContacts() throws Exception {
        ContactUserActivity hub = host.openHub();
        hub.findViewById(R.id.person_header).performClick();
        ListView list = (ListView) hub.findViewById(R.id.listView);
        int friends = ContactTestHost.waitForRow(list, "Friends（2）");
        ContactTestHost.click(list, friends);
        ContactTestHost.waitForRow(list, "Zhao Lei");
        assertTrue(ContactTestHost.rowWith(list, "Sun Li") >= 0);
    }
}
