package cn.evledex.pns.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.evledex.thinkmail.AppHost;
import com.evledex.thinkmail.MailTestHost;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import cn.evledex.pns.sdk.PushAlarm;
import cn.evledex.pns.sdk.PushManager;
import cn.evledex.pns.sdk.data.PNSSetting;
import stubs.pns.PushServer;

/**
 * The push SDK against the push server stand-in. Under Robolectric services and alarms don't run
 * by themselves, so the test does the host's part: it hands each intent the app starts the push
 * service with to that service, and fires the alarms the SDK sets when their time has come.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    private Application app;
    private Bundle meta;
    private MailTestHost mail;
    private PushServer push;
    private ServiceController<PushService> service;
    private int startId;
    private final List<Intent> received = new ArrayList<Intent>();

    @Before
    public void startServers() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The SDK's alarm singleton outlives the application of an earlier test in this process.
        Field alarms = PushAlarm.class.getDeclaredField("pushAlarm");
        alarms.setAccessible(true);
        alarms.set(null, null);

        mail = new MailTestHost();
        meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        push = new PushServer(0);
        push.addApp(meta.getString("pnsid"), meta.getString("pnskey"));
        push.start();
        meta.putString("pnssocket", "127.0.0.1," + push.getPort());

        IntentFilter filter = new IntentFilter("cn.evledex.pns.intent.MESSAGE_RECEIVED");
        filter.addCategory(app.getPackageName());
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    @After
    public void stopServers() {
        if (service != null) {
            service.destroy();
        }
        push.stop();
        mail.stop();
    }

    /** Signs in as a@localhost through the screens and waits until the push session is up. */
    private void signIn() throws Exception {
        mail.signIn(MailTestHost.PASSWORD);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return push.isBound(MailTestHost.USER);
            }
        });
    }

    /** The host's part: each intent the app started the push service with goes to the service. */
    private void runServiceIntents() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (!PushService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            if (service == null) {
                service = Robolectric.buildService(PushService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    private void waitFor(final Callable<Boolean> condition) throws Exception {
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                runServiceIntents();
                return condition.call();
            }
        });
    }

    /** Fires the SDK's alarm with this action, once it is set. */
    private void fireAlarm(final String action) throws Exception {
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        final ShadowAlarmManager.ScheduledAlarm[] found = new ShadowAlarmManager.ScheduledAlarm[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                    if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                        found[0] = alarm;
                    }
                }
                return found[0] != null;
            }
        });
        alarms.fireAlarm(found[0]);
    }

    private int receivedWithText(String text) {
        int count = 0;
        for (Intent intent : received) {
            if (text.equals(intent.getStringExtra("cn.evledex.extra_message"))) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void afterSignInTheDeviceSignsInToThePushServerAndBindsTheAddress() throws Exception {
        signIn();

        assertEquals(1, push.logins());
        assertTrue(push.isBound(MailTestHost.USER));
    }

    @Test
    public void aMessagePushedToTheAddressReachesTheAppOnceWithItsContent() throws Exception {
        signIn();

        assertEquals(1, push.push(MailTestHost.USER, "m1", "inbox", "New mail from b@localhost"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return received.size() == 1 && push.receipts("m1") == 1;
            }
        });

        Intent message = received.get(0);
        assertEquals("New mail from b@localhost", message.getStringExtra("cn.evledex.extra_message"));
        assertEquals("inbox", message.getStringExtra("cn.evledex.extra_topic"));
        assertEquals(MailTestHost.USER, message.getStringExtra("cn.evledex.extra_uid"));
    }

    @Test
    public void aMessagePushedTwiceWithTheSameIdArrivesOnce() throws Exception {
        signIn();

        push.push(MailTestHost.USER, "m2", "inbox", "first");
        push.push(MailTestHost.USER, "m2", "inbox", "first");
        push.push(MailTestHost.USER, "m3", "inbox", "second");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return receivedWithText("second") == 1 && push.receipts("m2") == 2;
            }
        });

        assertEquals(1, receivedWithText("first"));
    }

    @Test
    public void theHeartbeatAlarmIsAnsweredByTheServer() throws Exception {
        signIn();

        fireAlarm("cn.evledex.pns.intent.heartbeat");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return push.heartbeats() == 1;
            }
        });
    }

    @Test
    public void afterTheServerDropsTheConnectionTheSdkReconnectsOnItsAlarm() throws Exception {
        signIn();

        push.dropConnections();
        fireAlarm("cn.evledex.pns.intent.reconnect");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return push.logins() == 2;
            }
        });
        assertEquals(1, push.push(MailTestHost.USER, "m4", "inbox", "after the drop"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return receivedWithText("after the drop") == 1;
            }
        });
    }

    @Test
    public void deletingTheAccountUnbindsItsAddress() throws Exception {
        signIn();

        Preferences preferences = Preferences.getPreferences(app);
        Account account = preferences.getAccountByEmail(MailTestHost.USER);
        preferences.deleteAccount(account);
        LibCommon.unBindUid(account);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !push.isBound(MailTestHost.USER);
            }
        });
    }

    @Test
    public void changingTheServerAddressMovesTheSessionToTheNewServer() throws Exception {
        signIn();
        final PushServer other = new PushServer(0);
        other.addApp(meta.getString("pnsid"), meta.getString("pnskey"));
        other.start();
        try {
            assertTrue(PushManager.getInstance().changeDNS(app, "127.0.0.1:" + other.getPort()));
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return other.isBound(MailTestHost.USER);
                }
            });
        } finally {
            other.stop();
        }
    }

    @Test
    public void theStartOfTheQuietHoursClosesTheSessionAndTheirEndOpensItAgain() throws Exception {
        signIn();

        int nextHour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) % 24;
        assertTrue(PushManager.getInstance().setSilentTime(app, nextHour, 1));
        fireAlarm("cn.richinf.pns.intent.SLIENT_START");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return push.sessions() == 0;
            }
        });

        int thisHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        assertTrue(PushManager.getInstance().setSilentTime(app, thisHour, 1));
        fireAlarm("cn.richiinfo.pns.intent.SLIENT_END");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return push.logins() == 2;
            }
        });
    }

    @Test
    public void quietHoursThatBeganYesterdayAreQuietUntilTheirEndToday() throws Exception {
        // today's window is still ahead; yesterday's, 23 hours long, ends an hour from now
        int thisHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        assertTrue(PushManager.getInstance().setSilentTime(app, (thisHour + 2) % 24, 23));

        assertTrue(PNSSetting.getInstance().isInSlientTime(app));
    }

    @Test
    public void stoppingTheServiceEndsTheSession() throws Exception {
        signIn();

        PushManager.getInstance().stopService(app);
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        service = null;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return push.sessions() == 0;
            }
        });
    }
}
