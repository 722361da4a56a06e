package com.evledex.thinkmail.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evledex.thinkmail.AppHost;
import com.evledex.thinkmail.lib.apptype.AppTypeManager;
import com.evledex.thinkmail.lib.helper.Mail139SharedPreferences;
import com.evledex.thinkmail.ui.upgrade.BaseConfig;
import com.suning.SNEmail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubs.upgrade.UpgradeServer;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    private Context context;
    private ActivityController<AccountSettingInfo> hub;
    private UpgradeServer server;

    @Before
    public void openSettings() {
        context = RuntimeEnvironment.getApplication();
        AppHost.saveAccount("a@localhost");
        hub = Robolectric.buildActivity(AccountSettingInfo.class).setup();
    }

    @After
    public void close() {
        hub.pause().stop().destroy();
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the upgrade server with the release given and points the app at it. */
    private void release(int versionNo, String versionName) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new UpgradeServer(0, versionNo, versionName, "faster mail", 1);
        server.start();
        Mail139SharedPreferences.getInstance().put(context, BaseConfig.UPGRADE_SERVER_KEY,
                "http://127.0.0.1:" + server.getPort());
    }

    /** Taps "check version" and waits until the check has been answered. */
    private void checkVersion() throws Exception {
        ShadowToast.reset();
        final Dialog before = ShadowDialog.getLatestDialog();
        hub.get().findViewById(R.id.checkversionlayout).performClick();
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null || ShadowDialog.getLatestDialog() != before;
            }
        });
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    @Test
    public void aNewerVersionIsOfferedAndTheSameOneIsNot() throws Exception {
        // the app is version 1.0 (1), as the settings show with the copyright
        assertEquals(AppTypeManager.getAppName() + " V1.0",
                ((TextView) hub.get().findViewById(R.id.version_code_text)).getText().toString());
        assertEquals(context.getString(AppTypeManager.getCopyRight()),
                ((TextView) hub.get().findViewById(R.id.copyright_text)).getText().toString());
        release(2, "2.0");
        checkVersion();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String shown = texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains(context.getString(R.string.upgradeversion) + "2.0"));
        assertTrue(shown, shown.contains("faster mail"));
        assertTrue(shown, shown.contains(context.getString(R.string.upgrade_now)));

        release(1, "1.0");
        checkVersion();
        assertEquals(context.getString(R.string.checkversiontip), AppHost.toastText());

        server.stop();
        server = null;
        checkVersion();
        assertEquals(context.getString(R.string.networkconnectfail), AppHost.toastText());
    }
}
