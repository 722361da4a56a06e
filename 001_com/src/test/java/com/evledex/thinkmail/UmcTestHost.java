package com.evledex.thinkmail;

import android.content.Context;

import com.evledex.thinkmail.lib.helper.Mail139SharedPreferences;
import com.evledex.thinkmail.lib.helper.UMCAndMiddleWareLoginUtils;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import mail139.umcsdk.UMCSDK;
import mail139.umcsdk.account.AccountManagerWrapper;
import mail139.umcsdk.auth.AuthDialog;
import mail139.umcsdk.core.PrefsHelper;
import stubs.mail.MailServer;
import stubs.umc.SignInServer;

/**
 * The sign-in stand-in and the mail server stand-in that checks its tokens, with the app's
 * settings pointing the SDK (and its authorisation page), the 139 mail logins and the 139.com mail server at them.
 */
public class UmcTestHost {

    public final SignInServer signIn;
    public final MailServer mail;

    public UmcTestHost() throws Exception {
        signIn = new SignInServer(0);
        signIn.start();
        mail = new MailServer(0, 30 * 60000);
        mail.setTokenVerifier(new MailServer.TokenVerifier() {
            @Override
            public String userFor(String passid, String token, String nonce, String timestamp) {
                return signIn.userFor(passid, token, nonce, timestamp);
            }
        });
        mail.start();
        Context context = RuntimeEnvironment.getApplication();
        PrefsHelper.getInstance().putString(context, UMCSDK.SERVER_URL_KEY, "http://127.0.0.1:" + signIn.getPort() + "/");
        PrefsHelper.getInstance().putString(context, AuthDialog.AUTHN_HOST_KEY,
                "http://127.0.0.1:" + signIn.getPort() + "/omee-aus/services/oauth/authorize?");
        Mail139SharedPreferences.getInstance().put(context, UMCAndMiddleWareLoginUtils.MAIL139_SERVER_KEY,
                "http://127.0.0.1:" + mail.getPort());
        UMCAndMiddleWareLoginUtils.saveProviderSetting(context, "139.com",
                "http://127.0.0.1:" + mail.getPort() + "/RmWeb/mail");
        // a new process: the SDK's account store is bound to this run's application
        Field wrapper = AccountManagerWrapper.class.getDeclaredField("instance");
        wrapper.setAccessible(true);
        wrapper.set(null, null);
    }

    public void stop() {
        mail.stop();
        signIn.stop();
    }
}
