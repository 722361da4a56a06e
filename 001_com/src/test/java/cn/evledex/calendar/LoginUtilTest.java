package cn.evledex.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.evledex.calendar.app.CalendarController;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.net.model.type.MailEvent;

import com.evledex.thinkmail.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The SDK signs in again by itself when the server ends its session. LoginUtil's clock is the
 * test's, so the once-a-minute limit can be passed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cn.evledex.calendar.util")
public class LoginUtilTest {

    @Rule
    public final CalendarTestHost host = new CalendarTestHost();

    private static String fetch(String mid) {
        final StringBuilder result = new StringBuilder();
        CalendarSDK.getInstance(RuntimeEnvironment.getApplication()).fetchMailEvent(mid,
                new CalendarController.IFetchMailEventCallback() {
                    @Override
                    public void onSuccess(MailEvent event) {
                        result.append("ok ").append(event.getMid());
                    }

                    @Override
                    public void onFail(String code, String desc) {
                        result.append("fail ").append(code);
                    }
                });
        return result.toString();
    }

    @Test
    public void anEndedSessionIsSignedInAgainByTheNextCall() throws Exception {
        host.signIn();
        CalendarTestHost.openCalendar();
        Context context = RuntimeEnvironment.getApplication();
        CalendarSDK.getInstance(context).updateMailEvent("7", "Invoice", System.currentTimeMillis(), true, false, true,
                new CalendarController.IUpdateMailEventCallback() {
                    @Override
                    public void onSuccess(MailEvent event) {
                    }

                    @Override
                    public void onFail(String code, String desc) {
                    }
                });
        final String oldSid = CalendarSDK.getInstance(context).getCalAccount().getSid();
        host.calendar.expireSessions();
        assertEquals("fail FS_SESSION_ERROR", fetch("7"));
        // the SDK signs in at most once a minute
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));

        assertEquals("fail FS_SESSION_ERROR", fetch("7"));
        // a call made while the re-login is under way is answered too
        assertTrue(fetch("7").matches("fail FS_SESSION_ERROR|ok 7"));
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.calendar.logins() == 1;
            }
        });
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !oldSid.equals(CalendarSDK.getInstance(RuntimeEnvironment.getApplication()).getCalAccount().getSid());
            }
        });
        assertNotEquals(oldSid, CalendarSDK.getInstance(context).getCalAccount().getSid());
        assertEquals("ok 7", fetch("7"));
    }
}
