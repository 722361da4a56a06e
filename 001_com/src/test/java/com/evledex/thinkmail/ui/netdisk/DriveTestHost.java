package com.evledex.thinkmail.ui.netdisk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evledex.thinkmail.AppHost;
import com.evledex.thinkmail.MailTestHost;
import com.evledex.thinkmail.lib.netdisk.manager.NetDiskManager;
import com.evledex.thinkmail.lib.netdisk.vo.NetDiskFileItem;
import com.suning.SNEmail.R;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.drive.DriveServer;

/**
 * The drive stand-in holding a folder "Docs" with two files and one file at the root, for a user
 * of its own, with the app's 139 drive setting pointing at it, or for the mail server stand-in's
 * user as that server's Thinkdrive; and the steps of the drive screens.
 */
public class DriveTestHost {

    public static final String PASSWORD = "secret";
    public static final byte[] REPORT = "quarterly report, page one".getBytes(StandardCharsets.UTF_8);
    public static final byte[] NOTES = "meeting notes".getBytes(StandardCharsets.UTF_8);
    public static final byte[] README = "read me first".getBytes(StandardCharsets.UTF_8);

    private static int users = 0;

    public final DriveServer drive;
    public final String email;
    public final String docsId;
    public final String reportId;

    public DriveTestHost() throws Exception {
        // the drive manager is shared by the process and keeps its sessions per address
        this(new DriveServer(0), "user" + (++users) + "@139.com");
        drive.start();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(NetDiskManager.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString(NetDiskManager.NETDISK_139_SERVER_KEY, "http://127.0.0.1:" + drive.getPort()).commit();
    }

    /** The mail server stand-in's Thinkdrive (its /drive) with these entries for this user; stop() stops that server. */
    public DriveTestHost(MailTestHost mail, String email) throws Exception {
        this(new DriveServer(mail.server), email);
    }

    private DriveTestHost(DriveServer drive, String email) {
        this.drive = drive;
        this.email = email;
        drive.addUser(email, PASSWORD);
        String root = drive.rootId(email);
        docsId = drive.mkdir(email, root, "Docs");
        reportId = drive.put(email, docsId, "report.txt", REPORT);
        drive.put(email, docsId, "notes.txt", NOTES);
        drive.put(email, root, "readme.txt", README);
    }

    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    /** Closes the screens (they stop hearing downloads) and stops the drive. */
    public void stop() {
        for (ActivityController<?> screen : screens) {
            screen.destroy();
        }
        drive.stop();
    }

    /** The drive screen of a 139 account, as its own menu opens it (flag 0) or the compose strip (flag 1). */
    public Intent driveIntent(int flag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetDiskActivity.class);
        intent.putExtra("userName", "user");
        intent.putExtra("userEmail", email);
        intent.putExtra("password", PASSWORD);
        intent.putExtra("flag", flag);
        intent.putExtra("netdiskFlag", 1);
        return intent;
    }

    public <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        AppHost.settle();
        return controller.get();
    }

    /** Waits until the list shows these names, in this order. */
    public static void assertShows(final ListView list, String... names) throws Exception {
        final List<String> expected = Arrays.asList(names);
        try {
            AppHost.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return names(list).equals(expected);
                }
            });
        } catch (AssertionError timedOut) {
            throw new AssertionError("expected " + expected + " but the list shows " + names(list));
        }
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((NetDiskFileItem) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    public static void tap(final ListView list, String name) throws Exception {
        AppHost.waitUntil(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((NetDiskFileItem) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError("no " + name);
    }

    /** Opens the "more" menu of the file's row and picks the option at that position. */
    public static void pickFromMore(ListView list, String name, int option) {
        AppHost.settle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.fold_name_text)).getText().toString())) {
                row.findViewById(R.id.next_img).performClick();
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                ListView options = (ListView) popup.getContentView().findViewById(R.id.lv_attachment_opt_list);
                // what the option starts, often after a request, is the next screen; not one started before it
                shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
                options.performItemClick(options.getAdapter().getView(option, null, options), option, option);
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The drive link in the body of the one mail in the address's inbox. */
    public static String linkInInbox(MailTestHost mail, String email, String password) throws Exception {
        String sid = mail.signInAs(email, password);
        JSONArray inbox = mail.call("mbox:searchMessages", sid, "<object><string name=\"fid\">1</string></object>")
                .getJSONArray("var");
        assertEquals(1, inbox.length());
        String content = mail.call("mbox:readMessage", sid, "<object><string name=\"mid\">"
                + inbox.getJSONObject(0).getString("mid") + "</string></object>").getJSONObject("var").getString("content");
        int start = content.indexOf("<a href=\"") + "<a href=\"".length();
        return content.substring(start, content.indexOf('"', start));
    }

    /** Waits for the screen to start another one and returns its intent. */
    public static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }
}
