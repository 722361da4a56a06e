package com.evledex.thinkmail.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evledex.thinkmail.AppHost;
import com.evledex.thinkmail.ContactTestHost;
import com.suning.SNEmail.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ContactSearchTest {

    @Rule
    public final ContactTestHost host = new ContactTestHost();

    @Test
    public void searchingAUsersNameFindsThem() throws Exception {
        ListView list = host.openSection(R.id.company_header);
        ContactTestHost.waitForRow(list, "Research（3）");
        host.hub.onBackPressed();
        AppHost.settle();

        host.hub.findViewById(R.id.searchBtn).performClick();
        EditText search = (EditText) host.hub.findViewById(R.id.search_edit);
        search.setText("Wang");
        int row = ContactTestHost.waitForRow(list, "Wang Fang");
        assertTrue(ContactTestHost.texts(list.getAdapter().getView(row, null, list)).contains("wang.fang@corp.example"));

        search.setText("Nobody");
        AppHost.settle();
        assertEquals(-1, ContactTestHost.rowWith(list, "Wang Fang"));
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
    }

    @Test
    public void searchingWorksAfterTheUserCameBackToTheHub() throws Exception {
        ListView list = host.openSection(R.id.company_header);
        ContactTestHost.waitForRow(list, "Research（3）");
        host.hub.onBackPressed();
        AppHost.settle();

        Intent open = new Intent(host.screen, ContactUserActivity.class);
        open.putExtra("host_address", host.account.getEmail());
        ActivityController<ContactUserActivity> controller =
                Robolectric.buildActivity(ContactUserActivity.class, open).setup();
        ContactUserActivity hub = controller.get();
        AppHost.settle();
        hub.findViewById(R.id.searchBtn).performClick();
        AppHost.settle();
        // another screen covers the hub, and the user comes back to it with the search open
        controller.pause().stop();
        controller.restart().start().resume();
        AppHost.settle();

        ((EditText) hub.findViewById(R.id.search_edit)).setText("Wang");
        ContactTestHost.waitForRow((ListView) hub.findViewById(R.id.listView), "Wang Fang");
    }
}
