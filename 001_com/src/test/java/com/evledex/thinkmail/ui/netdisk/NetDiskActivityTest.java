package com.evledex.thinkmail.ui.netdisk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.evledex.thinkmail.AppHost;
import com.suning.SNEmail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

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
        NetDiskActivity screen = DriveTestHost.start(NetDiskActivity.class, host.driveIntent(flag));
        ListView list = (ListView) screen.findViewById(R.id.lv_netdisk_list);
        DriveTestHost.assertShows(list, "Docs", "readme.txt");
        DriveTestHost.tap(list, "Docs");
        DriveTestHost.assertShows(list, "report.txt", "notes.txt");
        return screen;
    }

    @Test
    public void theRootListsTheFolderAndTheFile() throws Exception {
        NetDiskActivity screen = DriveTestHost.start(NetDiskActivity.class, host.driveIntent(0));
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

        Intent view = DriveTestHost.nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        File file = new File(view.getData().getPath());
        assertEquals("report.txt", file.getName());
        assertArrayEquals(DriveTestHost.REPORT, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void sendingAFileAsALinkOpensComposeWithTheLinkInTheBody() throws Exception {
        NetDiskActivity screen = openDocs(0);

        DriveTestHost.pickFromMore((ListView) screen.findViewById(R.id.lv_netdisk_list), "notes.txt", 2);

        Intent compose = DriveTestHost.nextStarted(screen);
        assertEquals("com.evledex.thinkmail.ui.messagecompose.MessageCompose", compose.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, compose.getAction());
        assertEquals("notes.txt", compose.getStringExtra("html_attachment_name"));
        String body = compose.getStringExtra("html_content");
        int start = body.indexOf("<a href=\"") + "<a href=\"".length();
        String link = body.substring(start, body.indexOf('"', start));
        assertTrue(link, link.startsWith("http://127.0.0.1:" + host.drive.getPort() + "/out/"));
        InputStream in = new URL(link).openStream();
        assertArrayEquals(DriveTestHost.NOTES, readAll(in));
    }

    @Test
    public void pickingAFileForComposeReturnsItsLinkAndItem() throws Exception {
        NetDiskActivity screen = openDocs(1);

        DriveTestHost.tap((ListView) screen.findViewById(R.id.lv_netdisk_list), "report.txt");

        AppHost.waitUntil(screen::isFinishing);
        Intent result = org.robolectric.Shadows.shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(screen).getResultCode());
        assertTrue(result.getStringExtra("url").contains("/out/"));
        assertEquals("report.txt", ((com.evledex.thinkmail.lib.netdisk.vo.NetDiskFileItem)
                result.getParcelableExtra("item")).getName());
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
