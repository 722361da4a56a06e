package com.evledex.thinkmail.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evledex.thinkmail.AppHost;
import com.evledex.thinkmail.DeviceTasks;
import com.evledex.thinkmail.MailTestHost;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.suning.SNEmail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FoldersTest {

    private MailTestHost host;
    private ActivityController<AccountSettingInfo> hub;
    private Activity folders;

    /** Signs in, opens the settings, the account's settings and then its folders. */
    @Before
    public void openFolders() throws Exception {
        host = new MailTestHost();
        host.signIn(MailTestHost.PASSWORD);
        DeviceTasks.showAppOnTop();
        hub = Robolectric.buildActivity(AccountSettingInfo.class).setup();
        ListView accounts = (ListView) hub.get().findViewById(R.id.accountlistview);
        accounts.performItemClick(null, 0, 0);
        Activity detail = AppHost.next(hub.get());
        detail.findViewById(R.id.foldertitle).performClick();
        folders = AppHost.next(detail);
    }

    @After
    public void stop() {
        hub.pause().stop().destroy();
        host.stop();
    }

    private boolean onServer(String name) {
        return host.server.folderNames(MailTestHost.USER).contains(name);
    }

    /** Whether the app keeps the folder, as it does once it listed the server's folders again. */
    private boolean kept(String name) throws Exception {
        Account account = Preferences.getPreferences(folders).getAccounts()[0];
        return account.getLocalStore().getFolder(name) != null;
    }

    private void waitUntil(Callable<Boolean> condition) throws Exception {
        AppHost.waitUntil(condition);
    }

    private static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the name into the name dialog shown last and confirms it. */
    private void enterName(String name) {
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) find(dialog, EditText.class, null)).setText(name);
        find(dialog, Button.class, folders.getString(com.evledex.thinkmail.R.string.okay_action)).performClick();
    }

    private void addFolder(final String name) throws Exception {
        shadowOf(folders).clickMenuItem(R.id.add_folder);
        enterName(name);
        AppHost.settle();
    }

    /** The folder list's row of the folder; its more button opens the rename and delete menu. */
    private View row(String name) {
        ListView list = (ListView) folders.findViewById(R.id.accountfolderlistview);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private void chooseFromMore(String name, int item) {
        row(name).findViewById(R.id.checkBtn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView();
        menu.performItemClick(null, item, item);
    }

    @Test
    public void aFolderIsCreatedRenamedAndDeletedOnTheServer() throws Exception {
        addFolder("Work");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return onServer("Work") && row("Work") != null;
            }
        });

        chooseFromMore("Work", 1);
        enterName("Projects");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // the list is loaded again from the server after a rename
                return onServer("Projects") && row("Projects") != null && kept("Projects");
            }
        });
        assertFalse(onServer("Work"));

        chooseFromMore("Projects", 2);
        Dialog confirm = ShadowDialog.getLatestDialog();
        find(confirm.getWindow().getDecorView(), Button.class, folders.getString(R.string.confirm)).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !onServer("Projects") && row("Projects") == null;
            }
        });
    }

    @Test
    public void aSixteenthFolderIsRefused() throws Exception {
        for (int i = 1; i <= 15; i++) {
            final String name = "F" + i;
            addFolder(name);
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return row(name) != null;
                }
            });
        }
        int count = host.server.folderNames(MailTestHost.USER).size();

        addFolder("F16");
        assertEquals("邮件夹新建不能超过15个", AppHost.toastText());
        assertEquals(count, host.server.folderNames(MailTestHost.USER).size());
        assertTrue(row("F16") == null);
    }

    @Test
    public void badOrTakenNamesAreRefused() throws Exception {
        int count = host.server.folderNames(MailTestHost.USER).size();

        addFolder("a/b");
        assertTrue(AppHost.toastText().startsWith(folders.getString(R.string.valid_folder_name_input).split("%")[0]));
        addFolder("草稿箱");
        assertEquals("输入的名称已存在", AppHost.toastText());
        assertEquals(count, host.server.folderNames(MailTestHost.USER).size());
    }
}
