/*
 * Picks the first screen at launch. For the two mail types that LibCommon checks, it shows a logo
 * background and after one second runs WelcomeHandler. For other types it routes at once in
 * onCreate. Both paths send a user with no stored accounts to new-account login, send anyone else
 * on to the account screens, and then finish. onDestroy drops any pending WelcomeHandler run, so a
 * screen closed early does not route later.
 */
package com.evledex.thinkmail.ui.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.helper.Mail139SharedPreferences;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.Halls;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.suning.SNEmail.R;

/**
 * Launch screen that forwards to the login screen when there is no account,
 * otherwise to the {@link Accounts} Activity.
 */
public class WelcomeMessage extends ThinkMailBaseActivity {

    private Bundle bundle;

    private Handler handler;

    private static String EXTRA_HAS_UPDATE_TO_HTTP_VERSION = "hasUpdateToHttpVersion";

    /**
     * Static method to start the {@link WelcomeMessage} Activity.
     */
    public static void showWelcomeMessage(Context context) {
        Intent i = new Intent(context, WelcomeMessage.class);

        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Only the two logo types inflate a layout; the other path finishes within this onCreate
        // without showing content.
        if (LibCommon.isSuNingMailType() || LibCommon.isOAMailType()) {
            setContentView(R.layout.welcome_message);
        }

        commonUtils.setVerify(false);
        // Swipe-back is turned off so the launch screen cannot be dismissed by gesture.
        mSwipeBackLayout.setEnableGesture(false);

        if (LibCommon.isSuNingMailType()) {
            findViewById(R.id.content).setBackgroundResource(R.drawable.bglogo_suningmail);
            handler = new Handler();
            // The one-second delay keeps the logo visible before routing.
            handler.postDelayed(new WelcomeHandler(), 1000l);
        } else if (LibCommon.isOAMailType()) {
            findViewById(R.id.content).setBackgroundResource(R.drawable.bglogo_oamail);
            handler = new Handler();
            handler.postDelayed(new WelcomeHandler(), 1000l);
        } else {
            LibCommon.getLoginStringValue(this, EXTRA_HAS_UPDATE_TO_HTTP_VERSION);
            final Account[] accounts = Preferences.getPreferences(this).getAccounts();
            bundle = getIntent().getExtras();
            if (accounts.length < 1) {
                String isFirstStartApp = Mail139SharedPreferences.getInstance().get(WelcomeMessage.this, "isFirstStartApp");
                // Both branches open login; the else branch also stores "false", so later launches
                // take the first branch. The stored value must not be null for equals to be called
                // on it.
                if (!isFirstStartApp.equals("") && isFirstStartApp.equals("false")) {
                    LoginActivity.actionNewLoginAccount(this);
                } else {
                    Mail139SharedPreferences.getInstance().put(WelcomeMessage.this, "isFirstStartApp", "false");
                    LoginActivity.actionNewLoginAccount(this);
                }
            } else {
                if (LibCommon.isOAMailType()) {
                    Halls.actionHalls(this);
                } else {
                    Accounts.actionAccounts(this);
                }
            }
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // A null token removes every pending callback and message on this handler, including
            // the delayed WelcomeHandler.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    class WelcomeHandler implements Runnable {
        @Override
        public void run() {
            LibCommon.getLoginStringValue(WelcomeMessage.this, EXTRA_HAS_UPDATE_TO_HTTP_VERSION);
            final Account[] accounts = Preferences.getPreferences(WelcomeMessage.this).getAccounts();

            // No stored accounts leads to new-account login; otherwise the OA type opens Halls and
            // any other type opens Accounts.
            if (accounts.length < 1) {
                LoginActivity.actionNewLoginAccount(WelcomeMessage.this);
            } else if (LibCommon.isOAMailType()) {
                Halls.actionHalls(WelcomeMessage.this);
            } else {
                Accounts.actionAccounts(WelcomeMessage.this);
            }
            finish();
        }

    }
}
