package com.evledex.thinkmail;


import android.app.Activity;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.ui.contact.ContactUserActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubs.contact.ContactServer;

/**
 * The contact server stand-in with a company of two departments and five users and a personal
 * book of one group with two contacts for a@localhost, the sign-in of that user on the mail
 * server stand-in, and the account's contact server setting pointed at the stand-in; a test's rule
 * (set up before each test, stopped after it).
 */
public class ContactTestHost extends ExternalResource {

    public MailTestHost mail;
    public ContactServer contacts;
    public Account account;
    /** The screen the sign-in ends on: the drawer's and settings' stand-in as the hub's opener. */
    public Activity screen;
    /** The contact hub {@link #openHub()} opened last. */
    public ContactUserActivity hub;

    @Override
    protected void before() throws Exception {
        DeviceContacts.clear();
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        mail = new MailTestHost();
        screen = mail.signIn(MailTestHost.PASSWORD);
        contacts = new ContactServer(0);
        contacts.addUser(MailTestHost.USER, MailTestHost.PASSWORD);
        contacts.addCorp("1", "Example");
        contacts.addDept("1", "10", "0", "Sales");
        contacts.addDept("1", "20", "0", "Research");
        contacts.addCorpUser("1", "101", "10", "Zhang Wei", "zhang.wei@corp.example", "13800000001");
        contacts.addCorpUser("1", "102", "10", "Li Na", "li.na@corp.example", "13800000002");
        contacts.addCorpUser("1", "201", "20", "Wang Fang", "wang.fang@corp.example", "13800000003");
        contacts.addCorpUser("1", "202", "20", "Liu Yang", "liu.yang@corp.example", "13800000004");
        contacts.addCorpUser("1", "203", "20", "Chen Jie", "chen.jie@corp.example", "13800000005");
        contacts.addGroup(MailTestHost.USER, "3", "Friends");
        contacts.addLinkman(MailTestHost.USER, "3", "Zhao Lei", "zhao.lei@friend.example", "13900000001");
        contacts.addLinkman(MailTestHost.USER, "3", "Sun Li", "sun.li@friend.example", "13900000002");
        contacts.start();
        Preferences preferences = Preferences.getPreferences(RuntimeEnvironment.getApplication());
        account = preferences.getCurrentAccount();
        account.setContactServer("127.0.0.1:" + contacts.getPort(), preferences);
    }

    @Override
    protected void after() {
        contacts.stop();
        mail.stop();
    }

    /** The contact hub as the drawer and the settings screen open it. */
    public ContactUserActivity openHub() throws Exception {
        ContactUserActivity.actionShowContactUserActivity(screen, account);
        hub = (ContactUserActivity) AppHost.next(screen);
        return hub;
    }

    /** The hub's list after a tap on a section's header (company, personal). */
    public ListView openSection(int header) throws Exception {
        openHub().findViewById(header).performClick();
        return (ListView) hub.findViewById(com.suning.SNEmail.R.id.listView);
    }

    /** Opens the row (a department, a group) in a section of the hub, and waits until the entry shows. */
    public ListView openRow(int header, String row, String entry) throws Exception {
        ListView list = openSection(header);
        click(list, waitForRow(list, row));
        waitForRow(list, entry);
        return list;
    }

    /** Waits until a visible row of the list shows the text, and returns that row's position. */
    public static int waitForRow(final ListView list, final String text) throws Exception {
        final int[] found = { -1 };
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = rowWith(list, text);
                return found[0] >= 0;
            }
        });
        return found[0];
    }

    /** The position of the first row whose views show the text, or -1. */
    public static int rowWith(ListView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        if (list.getAdapter() == null) {
            return -1;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The texts of the view's visible text views, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Clicks the list's row as a user taps it. */
    public static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        AppHost.settle();
    }

}
