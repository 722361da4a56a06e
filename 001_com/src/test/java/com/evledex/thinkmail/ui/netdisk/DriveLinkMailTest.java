package com.evledex.thinkmail.ui.netdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.evledex.thinkmail.AppHost;
import com.evledex.thinkmail.MailTestHost;
import com.evledex.thinkmail.ui.messagecompose.MessageCompose;
import com.suning.SNEmail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;

/** A drive file sent as a link reaches the recipient with the link in the mail's body. */
@RunWith(RobolectricTestRunner.class)
public class DriveLinkMailTest {

    private MailTestHost mail;
    private DriveTestHost drive;

    @Before
    public void signIn() throws Exception {
        mail = new MailTestHost();
        mail.server.addUser("b@localhost", "secret-b");
        mail.signIn(MailTestHost.PASSWORD);
        drive = new DriveTestHost();
    }

    @After
    public void stopServers() {
        drive.stop();
        mail.stop();
    }

    @Test
    public void aFileSentAsALinkReachesTheRecipientWithTheLinkInTheBody() throws Exception {
        NetDiskActivity screen = drive.start(NetDiskActivity.class, drive.driveIntent(0));
        ListView list = (ListView) screen.findViewById(R.id.lv_netdisk_list);
        DriveTestHost.assertShows(list, "Docs", "readme.txt");
        DriveTestHost.tap(list, "Docs");
        DriveTestHost.assertShows(list, "report.txt", "notes.txt");

        DriveTestHost.pickFromMore(list, "notes.txt", 2);
        final MessageCompose compose = drive.start(MessageCompose.class, DriveTestHost.nextStarted(screen));
        assertTrue(AppHost.describe(compose).contains("notes.txt"));
        AutoCompleteTextView to = (AutoCompleteTextView) compose.findViewById(R.id.to).findViewById(R.id.mailcompose_auto_text);
        to.setText("b@localhost");
        to.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        ((SherlockFragmentActivity) compose).getSupportActionBar().getCustomView().findViewById(R.id.text_send)
                .performClick();
        AppHost.waitUntil(compose::isFinishing);

        String link = DriveTestHost.linkInInbox(mail, "b@localhost", "secret-b");
        assertTrue(link, link.startsWith("http://127.0.0.1:" + drive.drive.getPort() + "/out/"));
        InputStream in = new URL(link).openStream();
        assertEquals(new String(DriveTestHost.NOTES, "UTF-8"), new String(in.readAllBytes(), "UTF-8"));
    }
}
