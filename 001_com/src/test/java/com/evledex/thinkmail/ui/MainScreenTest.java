package com.evledex.thinkmail.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evledex.thinkmail.AppHost;
import com.evledex.thinkmail.MailTestHost;
import com.evledex.thinkmail.ui.thread.ShowThreadMsgActivity;
import com.suning.SNEmail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
    private String label;

    @Before
    public void signIn() throws Exception {
        host = new MailTestHost("/eml9");
        label = host.server.addLabel(MailTestHost.USER, "Work");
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
        assertEquals("[Trip, Photos, Re: Budget, Lunch, Budget]", subjects().toString());
        View photos = row(1);
        assertEquals(View.VISIBLE, photos.findViewById(R.id.affix_img).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.affix_img).getVisibility());
        assertTrue(((TextView) photos.findViewById(R.id.address_text)).getText().toString().contains("Dave"));
    }

    /** Opens the row's message as a tap on it does. */
    private Activity open(int position) throws Exception {
        list.performItemClick(row(position), position, list.getAdapter().getItemId(position));
        return AppHost.next(main);
    }

    @Test
    public void openingAMessageShowsItAndMarksItReadOnTheServer() throws Exception {
        assertEquals(1, onServer("Trip").get("flags") instanceof Map ? ((Map<?, ?>) onServer("Trip").get("flags")).get("read") : null);
        Activity view = open(0);
        assertEquals(ShowThreadMsgActivity.class, view.getClass());
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Integer.valueOf(0).equals(((Map<?, ?>) onServer("Trip").get("flags")).get("read"));
            }
        });
        assertTrue(AppHost.describe(view).contains("Trip"));
    }

    @Test
    public void theViewListsTheAttachmentsAndStepsToTheNextMessageAndBack() throws Exception {
        final Activity view = open(1);
        Callable<Boolean> photos = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppHost.describe(view).contains("Photos") && AppHost.describe(view).contains("photo.png");
            }
        };
        waitFor(photos);
        view.findViewById(R.id.next_msg).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppHost.describe(view).contains("Budget") && !AppHost.describe(view).contains("photo.png");
            }
        });
        Thread.sleep(5000); // the view takes one step in five seconds
        view.findViewById(R.id.last_msg).performClick();
        waitFor(photos);
    }

    @Test
    public void aQuickReplyOfTwoLinesReachesTheServerWithItsLineBreak() throws Exception {
        Activity view = open(0);
        ((EditText) view.findViewById(R.id.inputEditText)).setText("Yes\nSee you");
        view.findViewById(R.id.sendBtn).performClick();
        waitFor(() -> onServer("Re: Trip") != null);

        String sid = host.signInAs(MailTestHost.USER, MailTestHost.PASSWORD);
        String content = host.call("mbox:readMessage", sid, "<object><string name=\"mid\">" + onServer("Re: Trip").get("mid")
                + "</string></object>").getJSONObject("var").getString("content");
        assertTrue(content, content.startsWith("Yes<br>See you"));
    }

    @Test
    public void theConversationModeGroupsAMailWithItsReplyAndOpensTheConversation() throws Exception {
        openFromDrawer("会话模式", "[Trip, Photos, Re: Budget, Lunch]");
        assertEquals("2", ((TextView) row(2).findViewById(R.id.count_text)).getText().toString());
        final Activity conversation = open(2);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String shown = AppHost.describe(conversation);
                return shown.contains("会话") && shown.indexOf("Bob") != shown.lastIndexOf("Bob");
            }
        });
    }

    @Test
    public void theHeaderOpensTheDialogOfSendersAndRecipients() throws Exception {
        final Activity view = open(1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppHost.describe(view).contains("Dave");
            }
        });
        view.findViewById(R.id.timeTextView).performClick();
        AppHost.settle();
        MessageHeadFragment dialog = (MessageHeadFragment) ((android.support.v4.app.FragmentActivity) view)
                .getSupportFragmentManager().findFragmentByTag("head");
        ListView people = (ListView) dialog.getView().findViewById(R.id.list);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            texts(people.getAdapter().getView(i, null, people), shown);
        }
        assertTrue(shown.toString(), shown.indexOf("dave@example.com") >= 0 && shown.indexOf("a@localhost") >= 0);
    }

    @Test
    public void theHeaderNamesARecipientWithoutANameByTheAddress() throws Exception {
        final Activity view = open(0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppHost.describe(view).contains("Erin");
            }
        });
        assertTrue(AppHost.describe(view), AppHost.describe(view).contains(MailTestHost.USER));
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Clicks a button of the row on screen at this position (its buttons show on a long press). */
    private void rowButton(int position, int button) {
        list.setSelection(position);
        AppHost.settle();
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(button).performClick();
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        AppHost.waitUntil(condition);
    }

    @Test
    public void flagMoveAndDeleteChangeTheListAndTheServer() throws Exception {
        rowButton(0, R.id.flagBtn);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Integer.valueOf(1).equals(((Map<?, ?>) onServer("Trip").get("flags")).get("starFlag"))
                        && row(0).findViewById(R.id.star_img).getVisibility() == View.VISIBLE;
            }
        });

        rowButton(0, R.id.moveBtn);
        Activity chooser = AppHost.next(main);
        ListView folders = (ListView) chooser.findViewById(R.id.folder_list);
        int drafts = -1;
        for (int i = 0; i < folders.getCount(); i++) {
            View entry = folders.getAdapter().getView(i, null, folders);
            if ("草稿箱".equals(((TextView) entry.findViewById(R.id.folder_name)).getText().toString())) {
                drafts = i;
            }
        }
        folders.performItemClick(null, drafts, drafts);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "2".equals(String.valueOf(onServer("Trip").get("fid"))) && !subjects().contains("Trip");
            }
        });

        // a delete moves the mail to 已删除; a delete there removes it
        rowButton(0, R.id.deleteBtn);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "4".equals(String.valueOf(onServer("Photos").get("fid")))
                        && subjects().toString().equals("[Re: Budget, Lunch, Budget]");
            }
        });
        openFromDrawer("已删除", "[Photos]");
        rowButton(0, R.id.deleteBtn);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return onServer("Photos") == null && subjects().isEmpty();
            }
        });
    }

    @Test
    public void aLabelAndAToDoFromTheMessageViewReachTheServer() throws Exception {
        final Activity view = open(2);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppHost.describe(view).contains("Budget");
            }
        });
        view.findViewById(R.id.todo).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Integer.valueOf(1).equals(((Map<?, ?>) onServer("Re: Budget").get("flags")).get("taskFlag"));
            }
        });

        // the more button's menu: cancel the to-do, then set labels, chosen in the label screen
        java.lang.reflect.Field menu = view.getClass().getDeclaredField("mMenuOurServerPopupWindow");
        menu.setAccessible(true);
        view.findViewById(R.id.more).performClick();
        ((android.widget.PopupWindow) menu.get(view)).getContentView().findViewById(R.id.cancelTodo).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Integer.valueOf(0).equals(((Map<?, ?>) onServer("Re: Budget").get("flags")).get("taskFlag"));
            }
        });
        view.findViewById(R.id.more).performClick();
        ((android.widget.PopupWindow) menu.get(view)).getContentView().findViewById(R.id.setLabel).performClick();
        AppHost.settle();
        org.robolectric.shadows.ShadowActivity.IntentForResult started =
                org.robolectric.Shadows.shadowOf(view).getNextStartedActivityForResult();
        Activity labels = org.robolectric.Robolectric.buildActivity(com.evledex.thinkmail.ui.setting.AccountLabels.class,
                started.intent).setup().get();
        ((ListView) labels.findViewById(R.id.label_list)).setItemChecked(0, true);
        labels.findViewById(R.id.label_ok).performClick();
        org.robolectric.Shadows.shadowOf(view).receiveResult(started.intent,
                org.robolectric.Shadows.shadowOf(labels).getResultCode(), org.robolectric.Shadows.shadowOf(labels).getResultIntent());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return String.valueOf(onServer("Re: Budget").get("label")).equals("[" + label + "]");
            }
        });
    }

    @Test
    public void searchingASenderFindsTheirMailAndAnUnknownWordNone() throws Exception {
        main.findViewById(R.id.search_btn).performClick();
        Activity search = AppHost.next(main);
        android.widget.EditText query = (android.widget.EditText) search.findViewById(R.id.search_edit);
        final ListView results = (ListView) search.findViewById(R.id.list);
        query.setText("bob");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.getAdapter() != null && results.getAdapter().getCount() - results.getFooterViewsCount() == 2;
            }
        });
        query.setText("nosuchword");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.getAdapter().getCount() - results.getFooterViewsCount() == 0;
            }
        });
        // mail that came after the last sync is found by the search on the server (the footer)
        host.server.deliverEml(new java.io.File(MailTestHost.class.getResource("/eml9late/1.eml").toURI())
                .getParentFile(), MailTestHost.USER);
        query.setText("zed");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.getAdapter().getCount() - results.getFooterViewsCount() == 0;
            }
        });
        int footer = results.getAdapter().getCount() - 1;
        results.performItemClick(results.getAdapter().getView(footer, null, results), footer, footer);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.getAdapter().getCount() - results.getFooterViewsCount() == 1;
            }
        });
    }

    @Test
    public void theServerSearchListsAMailFoundOnlyByItsBody() throws Exception {
        main.findViewById(R.id.search_btn).performClick();
        Activity search = AppHost.next(main);
        final ListView results = (ListView) search.findViewById(R.id.list);
        ((android.widget.EditText) search.findViewById(R.id.search_edit)).setText("corrected");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.getAdapter() != null && results.getAdapter().getCount() == results.getFooterViewsCount();
            }
        });
        int footer = results.getAdapter().getCount() - 1;
        results.performItemClick(results.getAdapter().getView(footer, null, results), footer, footer);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.getAdapter().getCount() - results.getFooterViewsCount() == 1 && ((TextView) results
                        .getAdapter().getView(0, null, results).findViewById(R.id.subject_text)).getText().equals("Re: Budget");
            }
        });
    }

    @Test
    public void aServerSearchThatEndsAfterTheWordChangedListsNoneOfItsHits() throws Exception {
        main.findViewById(R.id.search_btn).performClick();
        Activity search = AppHost.next(main);
        final ListView results = (ListView) search.findViewById(R.id.list);
        android.widget.EditText query = (android.widget.EditText) search.findViewById(R.id.search_edit);
        query.setText("corrected");
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == results.getFooterViewsCount());
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        query.setText("nosuchword");
        // the search for "corrected" ends meanwhile, with a hit that is no row of "nosuchword"
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end;) {
            AppHost.settle();
            Thread.sleep(50);
            assertEquals(0, results.getAdapter().getCount() - results.getFooterViewsCount());
        }
    }

    @Test
    public void theDrawerSwitchesFoldersAndOpensTheSettingsAndTheContacts() throws Exception {
        ListView drawer = (ListView) main.findViewById(R.id.folder_list);
        assertEquals("收件箱", ((TextView) drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.folder_name))
                .getText().toString());
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < drawer.getCount(); i++) {
            entries.append(((TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.folder_name))
                    .getText()).append('|');
        }
        assertTrue(entries.toString(), entries.toString().contains("草稿箱|已发送|已删除|星标邮件|待办邮件|发件箱|标签|Work|"));
        // a folder by its name switches the list to it
        for (int i = 0; i < drawer.getCount(); i++) {
            if (((TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.folder_name)).getText()
                    .toString().equals("已发送")) {
                drawer.performItemClick(null, i, i);
            }
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list = (ListView) main.findViewById(R.id.list);
                return ((TextView) main.findViewById(R.id.title)).getText().toString().equals("已发送")
                        && list.getAdapter() != null && subjects().isEmpty()
                        && main.findViewById(R.id.empty).getVisibility() == View.VISIBLE;
            }
        });
        for (int i = 0; i < drawer.getCount(); i++) {
            String entry = ((TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.folder_name))
                    .getText().toString();
            if (entry.equals("设置") || entry.equals("通讯录")) {
                drawer.performItemClick(null, i, i);
            }
        }
        assertEquals(com.evledex.thinkmail.ui.contact.ContactUserActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(com.evledex.thinkmail.ui.setting.AccountSettingInfo.class.getName(),
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theRefreshButtonFetchesNewMail() throws Exception {
        host.server.deliverEml(new java.io.File(MailTestHost.class.getResource("/eml9late/1.eml").toURI())
                .getParentFile(), MailTestHost.USER);
        main.findViewById(R.id.refresh_btn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return subjects().size() == 6 && subjects().get(0).equals("Late news");
            }
        });
    }

    @Test
    public void aPasswordChangedOnTheServerIsAskedForAgainAfterTheFirstAskWasDismissed() throws Exception {
        host.server.addUser(MailTestHost.USER, "changed");
        host.server.dropSessions();
        for (int ask = 0; ask < 2; ask++) {
            main.findViewById(R.id.refresh_btn).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().cancel();
        }
    }

    /** Taps the drawer's entry whose name starts with the text and waits for the list to show these subjects. */
    private void openFromDrawer(String name, final String subjects) throws Exception {
        ListView drawer = (ListView) main.findViewById(R.id.folder_list);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (((TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.folder_name)).getText()
                    .toString().startsWith(name)) {
                drawer.performItemClick(null, i, i);
            }
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list = (ListView) main.findViewById(R.id.list);
                return list.getAdapter() != null && subjects().toString().equals(subjects);
            }
        });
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
