package com.evledex.thinkmail.ui.netdisk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.evledex.thinkmail.AppHost;
import com.evledex.thinkmail.MailTestHost;
import com.evledex.thinkmail.lib.netdisk.manager.NetDiskManager;
import com.evledex.thinkmail.ui.local.SaveToSdcardActivity;
import com.evledex.thinkmail.ui.messagecompose.MessageCompose;
import com.suning.SNEmail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import stubs.drive.DriveServer;

@RunWith(RobolectricTestRunner.class)
public class NetDiskActivityTest {

    private DriveTestHost host;

    @Before
    public void startDrive() throws Exception {
        host = new DriveTestHost();
    }

    @After
    public void stopDrive() {
        host.stop();
    }

    private NetDiskActivity openDocs(int flag) throws Exception {
        NetDiskActivity screen = host.start(NetDiskActivity.class, host.driveIntent(flag));
        ListView list = (ListView) screen.findViewById(R.id.lv_netdisk_list);
        DriveTestHost.assertShows(list, "Docs", "readme.txt");
        DriveTestHost.tap(list, "Docs");
        DriveTestHost.assertShows(list, "report.txt", "notes.txt");
        return screen;
    }

    @Test
    public void theRootListsTheFolderAndTheFile() throws Exception {
        NetDiskActivity screen = host.start(NetDiskActivity.class, host.driveIntent(0));
        ListView list = (ListView) screen.findViewById(R.id.lv_netdisk_list);

        DriveTestHost.assertShows(list, "Docs", "readme.txt");
    }

    @Test
    public void openingAFolderListsItsFilesAndBackReturnsToTheRoot() throws Exception {
        NetDiskActivity screen = openDocs(0);
        ListView list = (ListView) screen.findViewById(R.id.lv_netdisk_list);

        DriveTestHost.assertShows(list, "report.txt", "notes.txt");
        assertEquals("Docs", screen.getTitle().toString());
        screen.onBackPressed();
        DriveTestHost.assertShows(list, "Docs", "readme.txt");
    }

    @Test
    public void viewingAFileDownloadsItsBytesAndOpensIt() throws Exception {
        NetDiskActivity screen = openDocs(0);

        DriveTestHost.pickFromMore((ListView) screen.findViewById(R.id.lv_netdisk_list), "report.txt", 0);

        assertArrayEquals(DriveTestHost.REPORT, openedWithoutViewer(screen, host.reportId, "report.txt"));
    }

    /** No viewer app is installed here: the attachment opener says so and starts nothing; the downloaded bytes. */
    private static byte[] openedWithoutViewer(NetDiskActivity screen, String id, String name) throws Exception {
        final String noApp = screen.getString(R.string.no_app_can_open_attachment);
        AppHost.waitUntil(() -> noApp.equals(AppHost.toastText()));
        assertNull(shadowOf(screen).getNextStartedActivity());
        return Files.readAllBytes(new File(NetDiskManager.NETDISK_DOWNLOAD + id, name).toPath());
    }

    @Test
    public void pickingAFileForComposeReturnsItsLinkAndItem() throws Exception {
        NetDiskActivity screen = openDocs(1);

        DriveTestHost.tap((ListView) screen.findViewById(R.id.lv_netdisk_list), "report.txt");

        AppHost.waitUntil(screen::isFinishing);
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(result.getStringExtra("url").contains("/out/"));
        assertEquals("report.txt", ((com.evledex.thinkmail.lib.netdisk.vo.NetDiskFileItem)
                result.getParcelableExtra("item")).getName());
    }

    @Test
    public void savingAFileToTheSdCardCopiesItIntoTheChosenFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File chosen = new File(Environment.getExternalStorageDirectory(), "Saved");
        assertTrue(chosen.mkdirs() || chosen.isDirectory());
        NetDiskActivity screen = openDocs(0);

        DriveTestHost.pickFromMore((ListView) screen.findViewById(R.id.lv_netdisk_list), "report.txt", 1);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        SaveToSdcardActivity folders = host.start(SaveToSdcardActivity.class, started.intent);
        DriveTestHost.tap((ListView) folders.findViewById(R.id.lv_sdcard_file_list), "Saved");
        folders.findViewById(R.id.tv_submit).performClick();
        assertTrue(folders.isFinishing());
        shadowOf(screen).receiveResult(started.intent, shadowOf(folders).getResultCode(), shadowOf(folders).getResultIntent());

        final File saved = new File(chosen, "report.txt");
        AppHost.waitUntil(() -> saved.length() == DriveTestHost.REPORT.length);
        assertArrayEquals(DriveTestHost.REPORT, Files.readAllBytes(saved.toPath()));
        assertEquals("保存文件成功!", AppHost.toastText());
    }

    @Test
    public void searchFindsAFileByNameAndNothingForAnUnknownName() throws Exception {
        NetDiskActivity screen = host.start(NetDiskActivity.class, host.driveIntent(0));
        DriveTestHost.assertShows((ListView) screen.findViewById(R.id.lv_netdisk_list), "Docs", "readme.txt");

        screen.onOptionsItemSelected(new ActionMenuItem(screen, 0, R.id.search, 0, 0, "search"));
        NetDiskSearchActivity search = host.start(NetDiskSearchActivity.class, DriveTestHost.nextStarted(screen));
        ListView results = (ListView) search.findViewById(R.id.lv_netdisk_list);
        EditText keyword = (EditText) search.findViewById(R.id.search_edit);

        keyword.setText("notes");
        DriveTestHost.assertShows(results, "notes.txt");
        keyword.setText("budget-2031");
        DriveTestHost.assertShows(results);
    }

    @Test
    public void aFolderFoundBySearchOpensOnTheDriveScreen() throws Exception {
        NetDiskActivity screen = host.start(NetDiskActivity.class, host.driveIntent(0));
        DriveTestHost.assertShows((ListView) screen.findViewById(R.id.lv_netdisk_list), "Docs", "readme.txt");
        screen.onOptionsItemSelected(new ActionMenuItem(screen, 0, R.id.search, 0, 0, "search"));
        NetDiskSearchActivity search = host.start(NetDiskSearchActivity.class, DriveTestHost.nextStarted(screen));
        ((EditText) search.findViewById(R.id.search_edit)).setText("docs");
        ListView results = (ListView) search.findViewById(R.id.lv_netdisk_list);
        DriveTestHost.assertShows(results, "Docs");

        DriveTestHost.tap(results, "Docs");

        NetDiskActivity docs = host.start(NetDiskActivity.class, DriveTestHost.nextStarted(search));
        DriveTestHost.assertShows((ListView) docs.findViewById(R.id.lv_netdisk_list), "report.txt", "notes.txt");
        assertEquals("Docs", docs.getTitle().toString());
    }

    @Test
    public void aThinkdriveAtANewAddressIsListedFromThatAddress() throws Exception {
        DriveServer moved = new DriveServer(0);
        moved.addUser(host.email, DriveTestHost.PASSWORD);
        moved.put(host.email, moved.rootId(host.email), "moved.txt", DriveTestHost.NOTES);
        moved.start();
        try {
            NetDiskActivity before = host.start(NetDiskActivity.class, thinkdriveIntent(host.drive));
            DriveTestHost.assertShows((ListView) before.findViewById(R.id.lv_netdisk_list), "Docs", "readme.txt");

            NetDiskActivity after = host.start(NetDiskActivity.class, thinkdriveIntent(moved));
            DriveTestHost.assertShows((ListView) after.findViewById(R.id.lv_netdisk_list), "moved.txt");
        } finally {
            moved.stop();
        }
    }

    /** The drive screen of an account whose Thinkdrive is this server's /drive. */
    private Intent thinkdriveIntent(DriveServer drive) {
        Intent intent = host.driveIntent(0);
        intent.putExtra("netdiskFlag", 0);
        intent.putExtra("serviceAddress", "http://127.0.0.1:" + drive.getPort() + NetDiskManager.URL_SUB_PATH);
        return intent;
    }

    @Test
    public void aWrongPasswordShowsTheInnerErrorAndNoList() throws Exception {
        Intent intent = host.driveIntent(0);
        intent.putExtra("password", "not-the-password");
        NetDiskActivity screen = host.start(NetDiskActivity.class, intent);

        AppHost.waitUntil(() -> screen.getString(com.evledex.thinkmail.R.string.innererror).equals(AppHost.toastText()));
        assertEquals(null, ((ListView) screen.findViewById(R.id.lv_netdisk_list)).getAdapter());
    }

    @Test
    public void afterTheDriveSessionEndsTheNextRequestSignsInAgain() throws Exception {
        NetDiskActivity screen = host.start(NetDiskActivity.class, host.driveIntent(0));
        ListView list = (ListView) screen.findViewById(R.id.lv_netdisk_list);
        DriveTestHost.assertShows(list, "Docs", "readme.txt");
        host.drive.expireSessions();

        DriveTestHost.tap(list, "Docs");
        AppHost.waitUntil(() -> "Docs".equals(screen.getTitle().toString()));
        DriveTestHost.assertShows(list);
        screen.onBackPressed();
        DriveTestHost.tap(list, "Docs");

        DriveTestHost.assertShows(list, "report.txt", "notes.txt");
    }

    @Test
    public void theThinkdriveOfAnAccountOnTheMailServerGivesComposeAFileThatReachesTheRecipient() throws Exception {
        MailTestHost mail = new MailTestHost();
        // the drive button shows for an account of the app's own domains
        mail.server.addUser("lena@qq.com", DriveTestHost.PASSWORD);
        DriveTestHost thinkdrive = new DriveTestHost(mail, "lena@qq.com");
        try {
            mail.server.addUser("b@localhost", "secret-b");
            Activity signedIn = mail.signIn("lena@qq.com", DriveTestHost.PASSWORD);
            MessageCompose.actionCompose(signedIn, "b@localhost");
            MessageCompose compose = thinkdrive.start(MessageCompose.class, shadowOf(signedIn).getNextStartedActivity());
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            compose.findViewById(R.id.add_attachment).performClick();
            assertEquals(View.VISIBLE, compose.findViewById(R.id.add_from_netdisk_btn).getVisibility());
            compose.findViewById(R.id.add_from_netdisk_btn).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(compose).getNextStartedActivityForResult();
            NetDiskActivity screen = thinkdrive.start(NetDiskActivity.class, pick.intent);
            ListView list = (ListView) screen.findViewById(R.id.lv_netdisk_list);
            DriveTestHost.assertShows(list, "Docs", "readme.txt");
            DriveTestHost.tap(list, "Docs");
            DriveTestHost.assertShows(list, "report.txt", "notes.txt");

            DriveTestHost.tap(list, "notes.txt");
            AppHost.waitUntil(screen::isFinishing);
            shadowOf(compose).receiveResult(pick.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            AppHost.waitUntil(() -> AppHost.describe(compose).contains("notes.txt"));
            ((SherlockFragmentActivity) compose).getSupportActionBar().getCustomView().findViewById(R.id.text_send)
                    .performClick();
            AppHost.waitUntil(compose::isFinishing);

            String link = DriveTestHost.linkInInbox(mail, "b@localhost", "secret-b");
            assertTrue(link, link.startsWith("http://127.0.0.1:" + mail.server.getPort() + "/out/"));
            assertArrayEquals(DriveTestHost.NOTES, new URL(link).openStream().readAllBytes());
        } finally {
            thinkdrive.stop();
        }
    }
}
