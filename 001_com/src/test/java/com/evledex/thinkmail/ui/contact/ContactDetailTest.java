package com.evledex.thinkmail.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.evledex.thinkmail.AppHost;
import com.evledex.thinkmail.ContactTestHost;
import com.evledex.thinkmail.ui.messagecompose.MessageCompose;
import com.evledex.thinkmail.ui.view.input.MailAddressViewContainer;
import com.suning.SNEmail.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailTest {

    @Rule
    public final ContactTestHost host = new ContactTestHost();

    @Test
    public void mailFromTheDetailOpensComposeWithTheAddress() throws Exception {
        ListView list = host.openRow(R.id.company_header, "Sales（2）", "Zhang Wei");
        ContactTestHost.click(list, ContactTestHost.rowWith(list, "Zhang Wei"));

        Activity detail = AppHost.next(host.hub);
        assertTrue(detail instanceof ContactDetailActivity);
        assertEquals("Zhang Wei", ((TextView) detail.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals("zhang.wei@corp.example", ((TextView) detail.findViewById(R.id.mailValue)).getText().toString());
        detail.findViewById(R.id.email_btn_layout).performClick();

        Activity compose = AppHost.next(detail);
        assertTrue(compose instanceof MessageCompose);
        assertTrue(((MailAddressViewContainer) compose.findViewById(R.id.to)).getText().contains("zhang.wei@corp.example"));
    }
}
