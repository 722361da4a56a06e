package com.evledex.thinkmail.ui.contact;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.evledex.thinkmail.ContactTestHost;
import com.suning.SNEmail.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactPersonalTest {

    @Rule
    public final ContactTestHost host = new ContactTestHost();

    @Test
    public void openingTheGroupShowsItsContacts() throws Exception {
        ListView list = host.openRow(R.id.person_header, "Friends（2）", "Zhao Lei");
        assertTrue(ContactTestHost.rowWith(list, "Sun Li") >= 0);
    }
}
