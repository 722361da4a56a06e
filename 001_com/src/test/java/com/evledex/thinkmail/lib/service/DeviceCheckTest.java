package com.evledex.thinkmail.lib.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.evledex.thinkmail.AppHost;
import com.evledex.thinkmail.MailTestHost;
import com.evledex.thinkmail.lib.manager.DeviceManagerControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DeviceCheckTest {

    private MailTestHost host;

    @Before
    public void startServer() throws Exception {
        host = new MailTestHost();
    }

    @After
    public void stopServer() {
        host.stop();
    }

    @Test
    public void aWipeOrderedOnTheServerLogsTheDeviceOut() throws Exception {
        host.signIn(MailTestHost.PASSWORD);
        assertAWipeLogsTheDeviceOut();
    }

    @Test
    public void aWipeReachesADeviceWhosePasswordHasASpace() throws Exception {
        host.server.addUser(MailTestHost.USER, "my secret");
        host.signIn("my secret");
        assertAWipeLogsTheDeviceOut();
    }

    private void assertAWipeLogsTheDeviceOut() throws Exception {
        host.server.devices.wipe(MailTestHost.USER);

        Robolectric.buildService(MailService.class).create().startCommand(0, 1);

        final Context app = RuntimeEnvironment.getApplication();
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "false".equals(app.getSharedPreferences("registed", 0).getString(MailTestHost.USER, null));
            }
        });
        boolean loggedOut = false;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            loggedOut |= DeviceManagerControl.LOGOUT_BROADCAST_ACTION.equals(intent.getAction());
        }
        assertTrue(loggedOut);
        assertTrue(host.server.devices.reportsOf(MailTestHost.USER).get(0).contains(MailTestHost.USER));
    }
}
