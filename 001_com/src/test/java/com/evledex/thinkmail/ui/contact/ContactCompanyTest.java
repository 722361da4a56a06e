package com.evledex.thinkmail.ui.contact;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.evledex.thinkmail.AppHost;
import com.evledex.thinkmail.ContactTestHost;
import com.suning.SNEmail.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactCompanyTest {

    @Rule
    public final ContactTestHost host = new ContactTestHost();

    @Test
    public void browseIntoADepartmentShowsItsUsers() throws Exception {
        ListView list = host.openRow(R.id.company_header, "Sales（2）", "Zhang Wei");
        assertTrue(ContactTestHost.rowWith(list, "Li Na") >= 0);
        assertTrue(ContactTestHost.rowWith(list, "Wang Fang") < 0);
    }
}
