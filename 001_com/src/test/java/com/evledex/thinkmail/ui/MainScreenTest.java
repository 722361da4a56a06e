package com.evledex.thinkmail.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evledex.thinkmail.AppHost;
import com.evledex.thinkmail.MailTestHost;
import com.suning.SNEmail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The main screen as a new user reaches it: sign in to the mail server stand-in, which holds five
 * messages for the address (two with one subject, one with an attachment).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MailTestHost host;
    private Activity main;
    private ListView list;

    @Before
    public void signIn() throws Exception {
        host = new MailTestHost("/eml9");
        main = AppHost.next(host.signIn(MailTestHost.PASSWORD));
        list = (ListView) main.findViewById(R.id.list);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return subjects().size() == 5;
            }
        });
    }

    @After
    public void stopServer() {
        host.stop();
    }

    /** The row at this position, as the list shows it. */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The subjects the rows show, top down. */
    private List<String> subjects() {
        List<String> subjects = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            subjects.add(((TextView) row(i).findViewById(R.id.subject_text)).getText().toString());
        }
        return subjects;
    }

    @Test
    public void theInboxListsTheMailNewestFirst() {
        assertEquals(Accounts.class, main.getClass());
        assertEquals("[Trip, Photos, Budget, Lunch, Budget]", subjects().toString());
        View photos = row(1);
        assertEquals(View.VISIBLE, photos.findViewById(R.id.affix_img).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.affix_img).getVisibility());
        assertTrue(((TextView) photos.findViewById(R.id.address_text)).getText().toString().contains("Dave"));
    }

    /** The server's copy of the message with this subject (the newest, when two have it). */
    private Map<String, Object> onServer(String subject) {
        Map<String, Object> found = null;
        for (Map<String, Object> message : host.server.messages(MailTestHost.USER)) {
            if (subject.equals(message.get("subject")) && (found == null
                    || (Long) message.get("receiveDate") > (Long) found.get("receiveDate"))) {
                found = message;
            }
        }
        return found;
    }
}
