package com.evledex.thinkmail.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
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
public class ContactSearchTest {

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
    public void searchingAUsersNameFindsThem() throws Exception {
        ContactUserActivity hub = host.openHub();
        hub.findViewById(R.id.company_header).performClick();
        ListView list = (ListView) hub.findViewById(R.id.listView);
        ContactTestHost.waitForRow(list, "Research（3）");
        hub.onBackPressed();
        AppHost.settle();

        hub.findViewById(R.id.searchBtn).performClick();
        EditText search = (EditText) hub.findViewById(R.id.search_edit);
        search.setText("Wang");
        int row = ContactTestHost.waitForRow(list, "Wang Fang");
        assertTrue(ContactTestHost.texts(list.getAdapter().getView(row, null, list)).contains("wang.fang@corp.example"));

        search.setText("Nobody");
        AppHost.settle();
        assertEquals(-1, ContactTestHost.rowWith(list, "Wang Fang"));
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
    }
}
