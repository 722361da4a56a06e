package com.evledex.thinkmail.ui.netdisk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.evledex.thinkmail.AppHost;
import com.sun.net.httpserver.HttpServer;
import com.suning.SNEmail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SaveToNetDiskActivityTest {

    private static final byte[] ATTACHMENT = "invoice 42: two lines\nof text".getBytes(StandardCharsets.UTF_8);

    private DriveTestHost host;
    /** Serves the attachment as the mail server would, at the url the message view hands over. */
    private HttpServer mail;

    @Before
    public void startServers() throws Exception {
        host = new DriveTestHost();
        mail = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mail.createContext("/attach/invoice.txt", exchange -> {
            exchange.sendResponseHeaders(200, ATTACHMENT.length);
            OutputStream out = exchange.getResponseBody();
            out.write(ATTACHMENT);
            out.close();
        });
        mail.start();
    }

    @After
    public void stopServers() {
        mail.stop(0);
        host.stop();
    }

    @Test
    public void anAttachmentSavedIntoAFolderIsTheFolderThirdFile() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveToNetDiskActivity.class);
        intent.putExtra("url", "http://127.0.0.1:" + mail.getAddress().getPort() + "/attach/invoice.txt");
        intent.putExtra("fileName", "invoice.txt");
        intent.putExtra("fileSize", (long) ATTACHMENT.length);
        intent.putExtra("userName", "user");
        intent.putExtra("userEmail", host.email);
        intent.putExtra("password", DriveTestHost.PASSWORD);
        intent.putExtra("netdiskFlag", 1);
        intent.putExtra("is139Server", true);
        SaveToNetDiskActivity screen = host.start(SaveToNetDiskActivity.class, intent);
        ListView list = (ListView) screen.findViewById(R.id.lv_netdisk_list);
        DriveTestHost.assertShows(list, "Docs", "readme.txt");
        DriveTestHost.tap(list, "Docs");
        DriveTestHost.assertShows(list, "report.txt", "notes.txt");

        screen.findViewById(R.id.tv_submit).performClick();

        AppHost.waitUntil(screen::isFinishing);
        assertEquals(screen.getString(com.evledex.thinkmail.R.string.save_attach_to_netdisk_suc), AppHost.toastText());
        NetDiskActivity drive = host.start(NetDiskActivity.class, host.driveIntent(0));
        ListView driveList = (ListView) drive.findViewById(R.id.lv_netdisk_list);
        DriveTestHost.assertShows(driveList, "Docs", "readme.txt");
        DriveTestHost.tap(driveList, "Docs");
        DriveTestHost.assertShows(driveList, "report.txt", "notes.txt", "invoice.txt");
        DriveTestHost.pickFromMore(driveList, "invoice.txt", 2);
        String body = DriveTestHost.nextStarted(drive).getStringExtra("html_content");
        int start = body.indexOf("<a href=\"") + "<a href=\"".length();
        InputStream in = new URL(body.substring(start, body.indexOf('"', start))).openStream();
        assertArrayEquals(ATTACHMENT, in.readAllBytes());
    }
}
