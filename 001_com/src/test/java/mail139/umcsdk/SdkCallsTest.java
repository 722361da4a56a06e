package mail139.umcsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evledex.thinkmail.AccountManagerHost;
import com.evledex.thinkmail.AppHost;
import com.evledex.thinkmail.UmcTestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;

import mail139.umcsdk.auth.AuthDialog;
import mail139.umcsdk.auth.MyWebView;
import mail139.umcsdk.core.LoginFacade;
import mail139.umcsdk.interfaces.CallbackGetAccessToken;
import mail139.umcsdk.interfaces.CallbackGetArtifact;
import mail139.umcsdk.interfaces.CallbackLoginAndRegister;
import mail139.umcsdk.interfaces.CallbackQrCodeConfirm;
import mail139.umcsdk.interfaces.CallbackQrCodeVertify;
import mail139.umcsdk.interfaces.CallbackTokenVerify;
import mail139.umcsdk.interfaces.CallbackUserInfo;

/** The login SDK's calls that no screen makes, against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountManagerHost.class)
public class SdkCallsTest {

    private static final String PHONE = "13800000001";
    private static final String REDIRECT = "http://client.example/back";

    private UmcTestHost host;

    @Before
    public void startServers() throws Exception {
        host = new UmcTestHost();
        host.signIn.addUser(PHONE, "abc135");
    }

    @After
    public void stopServers() {
        host.stop();
    }

    /** What a callback was told, once it has been told. */
    private static class Told implements CallbackGetArtifact, CallbackUserInfo, CallbackTokenVerify,
            CallbackLoginAndRegister, CallbackQrCodeVertify, CallbackQrCodeConfirm, CallbackGetAccessToken {
        volatile Object[] args;

        Object[] await() throws Exception {
            AppHost.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return args != null;
                }
            });
            return args;
        }

        public void onCallback(boolean ok, String code, String desc, String artifact, String exParam) {
            args = new Object[] { ok, code, artifact };
        }

        public void onCallback(boolean ok, String code, String desc, String passId, String flag, String exParam) {
            args = new Object[] { ok, code, passId, flag };
        }

        public void onCallback(boolean ok, String code, String desc, String passId, String mobileNo, String uid,
                String exParam) {
            args = new Object[] { ok, code, mobileNo };
        }

        public void onCallback(boolean ok, String code, String desc, String passId, String mobileNo, String uid,
                String artifact, String userStatus, String exParam) {
            args = new Object[] { ok, code, passId, artifact, userStatus };
        }

        public void onCallback(boolean ok, String code, String desc, String exParam) {
            args = new Object[] { ok, code };
        }
    }

    private String artifact() throws Exception {
        Told told = new Told();
        LoginFacade.getArtifact(PHONE, "abc135", told);
        return (String) told.await()[2];
    }

    @Test
    public void anArtifactNamesItsHolder() throws Exception {
        Told info = new Told();
        LoginFacade.getUserInfo(artifact(), info);

        assertEquals(Arrays.asList(true, "000"), Arrays.asList(info.await()).subList(0, 2));
        assertEquals("1", info.args[3]);
    }

    @Test
    public void anArtifactNeedsTheRightPassword() throws Exception {
        Told told = new Told();
        LoginFacade.getArtifact(PHONE, "abc999", told);

        assertEquals(Arrays.asList(false, "210", null), Arrays.asList(told.await()));
    }

    @Test
    public void signingInANewNumberRegistersIt() throws Exception {
        Told first = new Told();
        LoginFacade.loginAndRegister("13800000002", "new@139.com", first);
        assertEquals("1", first.await()[4]);
        Told again = new Told();
        LoginFacade.loginAndRegister("13800000002", "new@139.com", again);

        assertEquals(Arrays.asList(true, "000", first.args[2]), Arrays.asList(again.await()).subList(0, 3));
        assertEquals("0", again.args[4]);
        assertTrue(host.signIn.isRegistered("13800000002"));
    }

    @Test
    public void aVerifiedTokenIsKeptAsADeviceAccount() throws Exception {
        Told told = new Told();
        LoginFacade.verifyToken(artifact(), told);

        assertEquals(Arrays.asList(true, "000", PHONE), Arrays.asList(told.await()));
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Arrays.asList(sdkAccounts()).contains(new Account(PHONE, "mail139.umcsdk"));
            }
        });
    }

    @Test
    public void anUnknownTokenIsRefused() throws Exception {
        Told told = new Told();
        LoginFacade.verifyToken("forged", told);

        assertEquals(Arrays.asList(false, "301", null), Arrays.asList(told.await()));
        assertEquals(0, sdkAccounts().length);
    }

    private static Account[] sdkAccounts() {
        return AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType("mail139.umcsdk");
    }

    @Test
    public void aScannedQrCodeIsConfirmedOnTheServer() throws Exception {
        String qrCode = host.signIn.newQrCode("mail139");
        Told unscanned = new Told();
        LoginFacade.confirmQrCode("mail139", qrCode, "0", true, unscanned);
        assertEquals(false, unscanned.await()[0]);

        Told scanned = new Told();
        LoginFacade.verifyQrCode("mail139", qrCode, "0", scanned);
        assertEquals(Arrays.asList(true, "000"), Arrays.asList(scanned.await()));
        Told confirmed = new Told();
        LoginFacade.confirmQrCode("mail139", qrCode, "0", true, confirmed);

        assertEquals(Arrays.asList(true, "000"), Arrays.asList(confirmed.await()));
        assertEquals("agreed", host.signIn.qrCodeState(qrCode));
    }

    private static WebView webViewIn(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Signs in on the authorisation page as its browser would; returns where the page sends it. */
    private static String signInOnPage(String pageUrl, String password) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(pageUrl).openConnection();
        assertEquals(200, page.getResponseCode());
        page.disconnect();
        HttpURLConnection form = (HttpURLConnection) new URL(pageUrl).openConnection();
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        OutputStream out = form.getOutputStream();
        out.write(("phonenumber=" + PHONE + "&password=" + password).getBytes("UTF-8"));
        out.close();
        form.getResponseCode();
        return form.getHeaderField("Location");
    }

    @Test
    public void theAuthorisationPageHandsTheCodeToTheApp() throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        Told told = new Told();
        AuthDialog dialog = new AuthDialog(app, "client1", "state", REDIRECT, "read", told);
        dialog.show();
        WebView web = webViewIn(dialog.getWindow().getDecorView());
        String pageUrl = shadowOf(web).getLastLoadedUrl();
        assertTrue(pageUrl, pageUrl.startsWith("http://127.0.0.1:" + host.signIn.getPort() + "/"));

        assertEquals(null, signInOnPage(pageUrl, "abc999"));
        String back = signInOnPage(pageUrl, "abc135");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back));

        assertEquals(true, told.args[0]);
        assertTrue(back.startsWith(REDIRECT + "?authCode=" + told.args[2]));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void leavingTheAuthorisationPageIsReported() throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        Told told = new Told();
        AuthDialog dialog = new AuthDialog(app, "client1", "state", REDIRECT, "read", told);
        dialog.show();
        dialog.onBackPressed();

        assertEquals(Arrays.asList(false, "102121"), Arrays.asList(told.args).subList(0, 2));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theWebViewStopsWhereThePageSendsItBack() throws Exception {
        String pageUrl = "http://127.0.0.1:" + host.signIn.getPort()
                + "/omee-aus/services/oauth/authorize?redirectUri=" + REDIRECT + "&clientState=s1";
        MyWebView web = new MyWebView(Robolectric.buildActivity(Activity.class).setup().get());
        web.loadUrl(pageUrl);

        String back = signInOnPage(pageUrl, "abc135");

        assertTrue(back.contains("relayState=s1"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back));
    }
}
