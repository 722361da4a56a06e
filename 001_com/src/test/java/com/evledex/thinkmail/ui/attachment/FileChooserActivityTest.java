package com.evledex.thinkmail.ui.attachment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.evledex.thinkmail.AppHost;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.mail.CustomFile;
import com.evledex.thinkmail.ui.netdisk.DriveTestHost;
import com.suning.SNEmail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileChooserActivityTest {

    private static void tap(final Activity screen, final String name) throws Exception {
        AppHost.waitUntil(() -> find(screen, name) >= 0);
        ListView list = (ListView) screen.findViewById(R.id.listview);
        int position = find(screen, name);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppHost.settle();
    }

    private static int find(Activity screen, String name) {
        ListView list = (ListView) screen.findViewById(R.id.listview);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CustomFile && name.equals(((CustomFile) item).getName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void choosingAFileFromTheDriveReturnsItsIdNameAndSize() throws Exception {
        DriveTestHost host = new DriveTestHost();
        try {
            String storeUri = "http://127.0.0.1:" + host.drive.getPort() + "/RmWeb/mail::::" + host.email + "::::"
                    + DriveTestHost.PASSWORD;
            Preferences preferences = Preferences.getPreferences(RuntimeEnvironment.getApplication());
            Account account = preferences.newAccount();
            account.setEmail(host.email);
            account.setStoreUri(storeUri);
            account.save(preferences);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileChooserActivity.class);
            intent.putExtra(FileChooserActivity.MODE, FileChooserActivity.MODE_CHOOSE_FILE_FROM_DRIVE);
            intent.putExtra(FileChooserActivity.EMAIL, host.email);
            intent.putExtra(FileChooserActivity.STOREURL, storeUri);
            FileChooserActivity screen = Robolectric.buildActivity(FileChooserActivity.class, intent).setup().get();

            tap(screen, "Docs");
            tap(screen, "notes.txt");

            Intent result = shadowOf(screen).getResultIntent();
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            assertEquals("notes.txt", result.getStringExtra("name"));
            assertEquals(DriveTestHost.NOTES.length, result.getIntExtra("size", -1));
            assertEquals("1", result.getStringExtra("diskType"));
        } finally {
            host.stop();
        }
    }

    @Test
    public void choosingAFileInAFolderReturnsItsUri() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        File song = new File(music, "song.mp3");
        Files.write(song.toPath(), new byte[] {1, 2, 3});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileChooserActivity.class);
        intent.putExtra(FileChooserActivity.MODE, FileChooserActivity.MODE_CHOOSE_FILE);
        FileChooserActivity screen = Robolectric.buildActivity(FileChooserActivity.class, intent).setup().get();

        tap(screen, "Music");
        tap(screen, "song.mp3");

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(song.getAbsolutePath(), shadowOf(screen).getResultIntent().getData().getPath());
    }
}
