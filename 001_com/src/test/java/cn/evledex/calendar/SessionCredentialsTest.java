package cn.evledex.calendar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import cn.evledex.calendar.app.CalendarController;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.net.model.type.MailEvent;

import com.evledex.thinkmail.AccountManagerHost;
import com.evledex.thinkmail.AppHost;
import com.evledex.thinkmail.UmcTestHost;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.suning.SNEmail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import stubs.calendar.CalendarServer;

/** The 139 mail sign-in hands its session to the calendar SDK, whose server then takes it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountManagerHost.class)
public class SessionCredentialsTest {

    private static final String PHONE = "13800000001";

    private UmcTestHost host;
    private CalendarServer calendar;

    @Before
    public void startServers() throws Exception {
        host = new UmcTestHost();
        calendar = CalendarTestHost.startCalendar(host.mail);
    }

    @After
    public void stopServers() {
        calendar.stop();
        host.stop();
    }

    @Test
    public void theMailSessionOfThe139SignInIsTheCalendars() throws Exception {
        host.signIn.addUser(PHONE, "abc135");
        Activity login = AppHost.launch();
        ((EditText) login.findViewById(R.id.login_account_email)).setText(PHONE + "@139.com");
        ((EditText) login.findViewById(R.id.login_account_password)).setText("abc135");
        login.findViewById(R.id.next).performClick();
        AppHost.runForResult(login);

        final Context context = RuntimeEnvironment.getApplication();
        final String mailSid = LibCommon.getLoginStringValueMap(context, PHONE + "@139.com").get("sid");
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mailSid.equals(CalendarSDK.getInstance(context).getCalAccount().getSid());
            }
        });
        assertEquals(PHONE, CalendarSDK.getInstance(context).getCalAccount().getAccount());

        final StringBuilder reply = new StringBuilder();
        CalendarSDK.getInstance(context).fetchMailEvent("1", new CalendarController.IFetchMailEventCallback() {
            @Override
            public void onSuccess(MailEvent event) {
                reply.append("ok");
            }

            @Override
            public void onFail(String code, String desc) {
                reply.append(code).append(' ').append(desc);
            }
        });
        assertEquals("S001 the mail has no event", reply.toString());
    }
}
