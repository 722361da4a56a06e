package com.evledex.thinkmail.ui.contact;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.evledex.thinkmail.AppHost;
import com.evledex.thinkmail.ContactTestHost;
import com.suning.SNEmail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactCompanyTest {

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
    public void browseIntoADepartmentShowsItsUsers() throws Exception {
        ContactUserActivity hub = host.openHub();
        hub.findViewById(R.id.company_header).performClick();
        ListView list = (ListView) hub.findViewById(R.id.listView);
        int sales = ContactTestHost.waitForRow(list, "Sales（2）");
        ContactTestHost.click(list, sales);
        ContactTestHost.waitForRow(list, "Zhang Wei");
        assertTrue(ContactTestHost.rowWith(list, "Li Na") >= 0);
        assertTrue(ContactTestHost.rowWith(list, "Wang Fang") < 0);
    }
}
