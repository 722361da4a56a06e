package com.evledex.thinkmail.ui.messagecompose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.evledex.thinkmail.AppHost;
import com.evledex.thinkmail.MailTestHost;
import com.evledex.thinkmail.lib.mail.CustomFile;
import com.evledex.thinkmail.lib.Attachment;
import com.evledex.thinkmail.ui.attachment.AttachMentFragment;
import com.evledex.thinkmail.ui.attachment.AttachmentPreviewActivity;
import com.evledex.thinkmail.ui.attachment.FileChooserActivity;
import com.evledex.thinkmail.ui.view.input.MailAddressViewContainer;
import com.suning.SNEmail.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MessageComposeTest {

    private MailTestHost host;
    private Activity screen;

    @Before
    public void signIn() throws Exception {
        host = new MailTestHost();
        host.server.addUser("b@localhost", "secret-b");
        screen = host.signIn(MailTestHost.PASSWORD);
    }

    @After
    public void stopServer() {
        host.stop();
    }

    /** The compose screen as the contact screens open it, writing to the address. */
    private MessageCompose composeTo(String email) throws Exception {
        MessageCompose.actionCompose(screen, email);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class, intent).setup().get();
        AppHost.settle();
        // the screens the sign-in started before
        while (shadowOf(compose).getNextStartedActivityForResult() != null) {
            continue;
        }
        return compose;
    }

    private static void send(MessageCompose compose) {
        ((SherlockFragmentActivity) compose).getSupportActionBar().getCustomView().findViewById(R.id.text_send)
                .performClick();
    }

    private static String text(MessageCompose compose, int id) {
        View view = compose.findViewById(id);
        return view instanceof MailAddressViewContainer ? ((MailAddressViewContainer) view).getText()
                : ((EditText) view).getText().toString();
    }

    @Test
    public void aMailWithAnAttachedFileReachesTheRecipientsInbox() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        Files.write(file.toPath(), "three small lines\nof notes\n".getBytes("UTF-8"));
        final MessageCompose compose = composeTo("b@localhost");
        ((EditText) compose.findViewById(R.id.subject)).setText("Quarterly notes");
        ((EditText) compose.findViewById(R.id.message_content)).setText("Hello b,\nthe notes are attached.");

        compose.findViewById(R.id.add_attachment).performClick();
        compose.findViewById(R.id.add_from_file_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(compose).getNextStartedActivityForResult();
        final FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, pick.intent).setup()
                .get();
        final ListView list = (ListView) chooser.findViewById(R.id.listview);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() > 0;
            }
        });
        for (int i = 0; i < list.getCount(); i++) {
            if ("notes.txt".equals(((CustomFile) list.getItemAtPosition(i)).getName())) {
                list.performItemClick(list.getChildAt(i), i, i);
                break;
            }
        }
        assertTrue(chooser.isFinishing());
        shadowOf(compose).receiveResult(pick.intent, shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppHost.describe(compose).contains("notes.txt");
            }
        });

        send(compose);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return compose.isFinishing();
            }
        });
        assertEquals("邮件已发送", AppHost.toastText());

        String sid = host.signInAs("b@localhost", "secret-b");
        JSONArray inbox = host.call("mbox:searchMessages", sid, "<object><string name=\"fid\">1</string></object>")
                .getJSONArray("var");
        assertEquals(1, inbox.length());
        JSONObject mail = inbox.getJSONObject(0);
        assertEquals("Quarterly notes", mail.getString("subject"));
        assertEquals(MailTestHost.USER, mail.getString("from"));
        String mid = mail.getString("mid");
        String content = host.call("mbox:readMessage", sid, "<object><string name=\"mid\">" + mid + "</string></object>")
                .getJSONObject("var").getString("content");
        assertTrue(content, content.startsWith("Hello b,<br>the notes are attached."));
        JSONArray files = host.call("attach:refresh", sid, "<object><string name=\"mid\">" + mid + "</string></object>")
                .getJSONArray("var");
        assertEquals(1, files.length());
        assertEquals("notes.txt", files.getJSONObject(0).getString("fileName"));
        JSONObject data = host.call("attach:download&mid=" + Uri.encode(mid) + "&name=notes.txt", sid, "")
                .getJSONObject("var");
        assertEquals("three small lines\nof notes\n",
                new String(android.util.Base64.decode(data.getString("data"), 0), "UTF-8"));
    }

    @Test
    public void aRecordedVoiceNoteIsAttachedAndSent() throws Exception {
        final MessageCompose compose = composeTo("b@localhost");
        ((EditText) compose.findViewById(R.id.subject)).setText("Voice note");
        compose.findViewById(R.id.record_audio).performClick();
        View hold = compose.findViewById(R.id.record_audio_btn);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AppHost.settle();
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 0, 0, 0));
        AppHost.settle();
        compose.findViewById(R.id.audio_end_ok).performClick();

        final List<Attachment> strip = ((AttachMentFragment) compose.getSupportFragmentManager()
                .findFragmentById(R.id.attachment_fragment)).getAttachments();
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return strip.size() == 1 && strip.get(0).state == Attachment.LoadingState.COMPLETE;
            }
        });
        final String name = strip.get(0).name;
        assertTrue(name, name.matches("temp.*\\.mp3"));
        // What the host's recorder would have written at the note's path.
        File note = new File(strip.get(0).uri.getPath());
        Files.write(note.toPath(), new byte[] { (byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0, 'I', 'D' });
        send(compose);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return compose.isFinishing();
            }
        });

        String sid = host.signInAs("b@localhost", "secret-b");
        String mid = host.call("mbox:searchMessages", sid, "<object><string name=\"fid\">1</string></object>")
                .getJSONArray("var").getJSONObject(0).getString("mid");
        JSONArray files = host.call("attach:refresh", sid, "<object><string name=\"mid\">" + mid + "</string></object>")
                .getJSONArray("var");
        assertEquals(name, files.getJSONObject(0).getString("fileName"));
        assertEquals(6, files.getJSONObject(0).getInt("fileSize"));
    }

    @Test
    public void tappingAnImageAttachmentPreviewsThatImage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ArrayList<Uri> files = new ArrayList<Uri>();
        for (String name : new String[] { "notes.txt", "first.png", "second.png" }) {
            File file = new File(Environment.getExternalStorageDirectory(), name);
            Files.write(file.toPath(), name.getBytes("UTF-8"));
            files.add(Uri.fromFile(file));
        }
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        final MessageCompose compose = Robolectric.buildActivity(MessageCompose.class,
                share.setClass(RuntimeEnvironment.getApplication(), MessageCompose.class)).setup().get();
        final List<Attachment> strip = ((AttachMentFragment) compose.getSupportFragmentManager()
                .findFragmentById(R.id.attachment_fragment)).getAttachments();
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Attachment attachment : strip) {
                    if (attachment.state != Attachment.LoadingState.COMPLETE) {
                        return false;
                    }
                }
                return strip.size() == 3;
            }
        });

        ((ViewGroup) compose.findViewById(R.id.pager)).getChildAt(1).performClick();
        Intent preview = shadowOf(compose).getNextStartedActivity();
        assertEquals(AttachmentPreviewActivity.class.getName(), preview.getComponent().getClassName());
        List<Attachment> images = preview.getParcelableArrayListExtra("attachments");
        assertEquals("first.png", images.get(preview.getIntExtra("position", -1)).name);
    }

    private static void sendAndWait(final MessageCompose compose) throws Exception {
        send(compose);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return compose.isFinishing();
            }
        });
    }

    @Test
    public void aReplyFromTheMessageViewGoesToTheSenderWithTheMessageQuoted() throws Exception {
        Activity view = openFromList("First report");
        // compose quotes the body that the device holds: the reply is tapped once the view shows it
        AppHost.waitUntil(() -> {
            android.webkit.WebView body = view.findViewById(R.id.messageWebview);
            return body != null && shadowOf(body).getLastLoadDataWithBaseURL() != null
                    && shadowOf(body).getLastLoadDataWithBaseURL().data.contains("The first report is attached below.");
        });
        view.findViewById(R.id.reply_btn).performClick();
        MessageCompose compose = (MessageCompose) AppHost.next(view);
        assertEquals("bob@example.com", text(compose, R.id.to));
        assertEquals("Re: First report", text(compose, R.id.subject));
        ((EditText) compose.findViewById(R.id.message_content)).setText("Noted.");
        sendAndWait(compose);

        String sid = host.signInAs(MailTestHost.USER, MailTestHost.PASSWORD);
        Map<String, Object> sent = onServer(MailTestHost.USER, "Re: First report");
        assertEquals("bob@example.com", sent.get("to"));
        String content = host.call("mbox:readMessage", sid, "<object><string name=\"mid\">" + sent.get("mid")
                + "</string></object>").getJSONObject("var").getString("content");
        assertTrue(content, content.startsWith("Noted."));
        assertTrue(content, content.contains("<blockquote>") && content.contains("The first report is attached below."));
    }

    @Test
    public void aForwardFromTheMessageViewCarriesTheAttachments() throws Exception {
        Activity view = openFromList("Photos");
        view.findViewById(R.id.transpon_btn).performClick();
        final MessageCompose compose = (MessageCompose) AppHost.next(view);
        assertEquals("Fwd: Photos", text(compose, R.id.subject));
        final ViewGroup strip = (ViewGroup) compose.findViewById(R.id.attachments);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return strip.getChildCount() > 0;
            }
        });
        ((MailAddressViewContainer) compose.findViewById(R.id.to)).getInputView().setText("b@localhost");
        sendAndWait(compose);

        String sid = host.signInAs("b@localhost", "secret-b");
        String mid = host.call("mbox:searchMessages", sid, "<object><string name=\"fid\">1</string></object>")
                .getJSONArray("var").getJSONObject(0).getString("mid");
        JSONArray files = host.call("attach:refresh", sid, "<object><string name=\"mid\">" + mid + "</string></object>")
                .getJSONArray("var");
        String aSid = host.signInAs(MailTestHost.USER, MailTestHost.PASSWORD);
        JSONArray originals = host.call("attach:refresh", aSid, "<object><string name=\"mid\">" + onServer(MailTestHost.USER, "Photos").get("mid")
                + "</string></object>").getJSONArray("var");
        assertEquals(strip.getChildCount(), files.length());
        assertEquals(originals.length(), files.length());
        for (int i = 0; i < files.length(); i++) {
            assertEquals(originals.getJSONObject(i).getString("fileName"), files.getJSONObject(i).getString("fileName"));
            assertEquals(originals.getJSONObject(i).getInt("fileSize"), files.getJSONObject(i).getInt("fileSize"));
        }
    }

    @Test
    public void anAddressWrittenToBeforeIsSuggested() throws Exception {
        MessageCompose first = composeTo("b@localhost");
        ((EditText) first.findViewById(R.id.subject)).setText("Hello");
        sendAndWait(first);

        MessageCompose compose = composeTo("");
        final MailAddressViewContainer to = (MailAddressViewContainer) compose.findViewById(R.id.to);
        to.getInputView().setText("b@loc");
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return to.mAdapter.getCount() > 0;
            }
        });
        ListView dropDown = new ListView(compose);
        dropDown.setAdapter(to.mAdapter);
        to.getInputView().getOnItemClickListener().onItemClick(dropDown, null, 0, 0);

        assertEquals("b@localhost", to.getText());
        assertEquals("", to.getInputView().getText().toString());
    }

    /** The message view of the inbox message with this subject, opened from the main screen's list. */
    private Activity openFromList(final String subject) throws Exception {
        Activity main = AppHost.next(screen);
        final ListView list = (ListView) main.findViewById(R.id.list);
        final int[] position = { -1 };
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
                    TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.subject_text);
                    if (text != null && subject.equals(text.getText().toString())) {
                        position[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        list.performItemClick(list.getAdapter().getView(position[0], null, list), position[0], 0);
        return AppHost.next(main);
    }

    /** The newest message of the account's mailbox on the server with this subject. */
    private Map<String, Object> onServer(String email, String subject) {
        Map<String, Object> found = null;
        for (Map<String, Object> message : host.server.messages(email)) {
            if (subject.equals(message.get("subject"))) {
                found = message;
            }
        }
        return found;
    }

    @Test
    public void theQuickReplyOfTheMessageViewIsSent() throws Exception {
        final Activity view = openFromList("First report");
        ((EditText) view.findViewById(R.id.inputEditText)).setText("Thanks, got it.");
        view.findViewById(R.id.sendBtn).performClick();
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return onServer(MailTestHost.USER, "Re: First report") != null;
            }
        });

        Map<String, Object> sent = onServer(MailTestHost.USER, "Re: First report");
        assertTrue(String.valueOf(sent.get("to")), String.valueOf(sent.get("to")).contains("bob@example.com"));
    }

    @Test
    public void sendingWithoutARecipientShowsTheWarningAndStays() throws Exception {
        MessageCompose compose = composeTo("");
        ((EditText) compose.findViewById(R.id.subject)).setText("Nobody");

        send(compose);

        assertEquals("请填写收件人", AppHost.toastText());
        assertTrue(!compose.isFinishing());
    }

    @Test
    public void aMailtoLinkFromOutsideFillsTheFields() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("mailto:b@localhost?cc=c%40localhost&subject=Lunch%20today&body=At%20noon%3F"));
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class,
                intent.setClass(RuntimeEnvironment.getApplication(), MessageCompose.class)).setup().get();

        assertEquals("b@localhost", text(compose, R.id.to));
        assertEquals("c@localhost", text(compose, R.id.cc));
        assertEquals("Lunch today", text(compose, R.id.subject));
        assertEquals("At noon?", text(compose, R.id.message_content));
    }
}
