package com.evledex.thinkmail.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.evledex.thinkmail.AccountManagerHost;
import com.evledex.thinkmail.AppHost;
import com.evledex.thinkmail.UmcTestHost;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.controller.impl.MessagingController;
import com.evledex.thinkmail.ui.Accounts;
import com.suning.SNEmail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import mail139.umcsdk.UMCSDK;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountManagerHost.class)
public class PhoneSignInTest {

    private static final String PHONE = "13800000001";

    private UmcTestHost host;
    /**
     * The screens whose code countdown a test started. The countdown ticks each second until its
     * screen is destroyed, and its last tick comes up to a second later.
     */
    private final List<Activity> counting = new ArrayList<Activity>();

    @Before
    public void startServers() throws Exception {
        host = new UmcTestHost();
    }

    @After
    public void stopServers() throws Exception {
        host.stop();
        for (Activity screen : counting) {
            ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(screen);
        }
        if (!counting.isEmpty()) {
            Thread.sleep(1100);
            AppHost.settle();
        }
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps the code button and waits for the code that the stand-in texts. */
    private String askForCode(Activity screen, int button) throws Exception {
        counting.add(screen);
        screen.findViewById(button).performClick();
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.signIn.codeFor(PHONE) != null;
            }
        });
        return host.signIn.codeFor(PHONE);
    }

    /** Signs in from the login screen; returns it after the login dialog has answered. */
    private Activity signIn(String password) throws Exception {
        return signIn(AppHost.launch(), password);
    }

    private Activity signIn(Activity login, String password) throws Exception {
        type(login, R.id.login_account_email, PHONE + "@139.com");
        type(login, R.id.login_account_password, password);
        login.findViewById(R.id.next).performClick();
        AppHost.runForResult(login);
        return login;
    }

    /** Opens the SMS login from the login screen, types the number and the code texted to it. */
    private Activity openSmsLoginWithACode() throws Exception {
        Activity login = AppHost.launch();
        login.findViewById(R.id.login_lay).performClick();
        Activity sms = AppHost.next(login);
        type(sms, R.id.sms_login_username, PHONE);
        type(sms, R.id.sms_login_smsCode, askForCode(sms, R.id.sms_login_getsms));
        return sms;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void registeringWithATextedCodeCreatesThePassport() throws Exception {
        Activity login = AppHost.launch();
        login.findViewById(R.id.txv_login_register).performClick();
        Activity register = AppHost.next(login);
        type(register, R.id.register2_telNum, PHONE);
        type(register, R.id.sms_register2_name, askForCode(register, R.id.register2_sms_verification));
        type(register, R.id.register2_input_password1, "abc135");
        register.findViewById(R.id.register2_button).performClick();
        AppHost.runForResult(register);

        assertTrue(host.signIn.isRegistered(PHONE));
        assertEquals(string(R.string.register_successfull), AppHost.toastText());
    }

    @Test
    public void signingInWithNumberAndPasswordOpensTheAccounts() throws Exception {
        host.signIn.addUser(PHONE, "abc135");

        Activity login = signIn("abc135");

        assertNotNull(Preferences.getPreferences(login).getAccountByEmail(PHONE + "@139.com"));
        assertEquals(Accounts.class, AppHost.next(login).getClass());
    }

    @Test
    public void aWrongPasswordShowsTheError() throws Exception {
        host.signIn.addUser(PHONE, "abc135");

        Activity login = signIn("abc999");

        assertEquals(string(R.string.password_error), AppHost.toastText());
        assertNull(Preferences.getPreferences(login).getAccountByEmail(PHONE + "@139.com"));
    }

    @Test
    public void signingInWithATextedCodeOpensTheAccounts() throws Exception {
        host.signIn.addUser(PHONE, "abc135");
        Activity sms = openSmsLoginWithACode();
        sms.findViewById(R.id.sms_login_button).performClick();
        AppHost.runForResult(sms);

        assertNotNull(Preferences.getPreferences(sms).getAccountByEmail(PHONE + "@139.com"));
        assertEquals(Accounts.class, AppHost.next(sms).getClass());
    }

    @Test
    public void aSpaceAfterTheNumberIsLeftOutOfTheAccountsAddress() throws Exception {
        host.signIn.addUser(PHONE, "abc135");
        Activity sms = openSmsLoginWithACode();
        type(sms, R.id.sms_login_username, PHONE + " ");
        sms.findViewById(R.id.sms_login_button).performClick();
        AppHost.runForResult(sms);

        assertNotNull(Preferences.getPreferences(sms).getAccountByEmail(PHONE + "@139.com"));
    }

    @Test
    public void aPasswordResetWithATextedCodeSignsInWithTheNewPassword() throws Exception {
        host.signIn.addUser(PHONE, "abc135");
        Activity login = AppHost.launch();
        login.findViewById(R.id.txv_login_forgotpw).performClick();
        Activity reset = AppHost.next(login);
        type(reset, R.id.repassword_telNum, PHONE);
        type(reset, R.id.sms_repassword_name, askForCode(reset, R.id.repassword_sms_verification));
        type(reset, R.id.repassword_input_password1, "xyz802");
        reset.findViewById(R.id.repassword_button).performClick();
        AppHost.runForResult(reset);

        assertEquals(string(R.string.retrive_pwd_successfull), AppHost.toastText());
        Activity again = signIn(AppHost.next(reset), "xyz802");
        assertNotNull(Preferences.getPreferences(again).getAccountByEmail(PHONE + "@139.com"));
    }

    @Test
    public void anExpiredMailSessionIsRenewedFromTheStoredSdkAccount() throws Exception {
        host.signIn.addUser(PHONE, "abc135");
        final Activity login = signIn("abc135");
        final String email = PHONE + "@139.com";
        final String sid = LibCommon.buildHttpSid(login, email);
        host.mail.dropSessions();

        MessagingController.getInstance(login).listFolders(Preferences.getPreferences(login).getAccountByEmail(email),
                true, new MessagingListener());
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !LibCommon.buildHttpSid(login, email).equals(sid);
            }
        });
    }

    @Test
    public void loggingOutRemovesTheStoredSdkAccount() throws Exception {
        host.signIn.addUser(PHONE, "abc135");
        Activity login = signIn("abc135");
        assertNotNull(UMCSDK.getInstance().getAccount(login, PHONE));

        UMCSDK.getInstance().logOut(login, PHONE);
        AppHost.settle();

        assertNull(UMCSDK.getInstance().getAccount(login, PHONE));
    }

    @Test
    public void anEmptyNumberIsRefusedBeforeAskingForACode() throws Exception {
        Activity login = AppHost.launch();
        login.findViewById(R.id.login_lay).performClick();
        Activity sms = AppHost.next(login);
        sms.findViewById(R.id.sms_login_getsms).performClick();

        assertEquals(string(R.string.havenotelnum), AppHost.toastText());
        assertNull(host.signIn.codeFor(PHONE));
    }
}
