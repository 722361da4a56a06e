/*
 * Signs a user in to a mail account with a phone number and a one-time SMS code. Tapping the
 * get-code button checks the network and the number, starts IntervalThread, disables the button
 * and asks the UMC SDK to send a code. IntervalThread posts one message per second to mHandler,
 * which counts recLen down on the button and re-enables it when the count runs out. Tapping login
 * sets up a fresh or reused account for the provider found by domain and passes the number and
 * code to LoginDialogActivity. A result with SMS_LOGIN_REQUEST_CODE and RESULT_OK saves the
 * account and opens the account list.
 */
package com.evledex.thinkmail.ui.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.Provider;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.helper.UMCAndMiddleWareLoginUtils;
import com.evledex.thinkmail.lib.util.TelephoneNumMatch;
import com.evledex.thinkmail.lib.util.VerificationUtil;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.attachment.Util;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.suning.SNEmail.R;

import java.net.URI;

import mail139.umcsdk.UMCSDK;
import mail139.umcsdk.interfaces.CallbackSMSCode;

public class SmsLoginActivity extends Activity implements View.OnClickListener {

    private Button sms_login_getsms;

    private EditText sms_login_username;

    private EditText sms_login_smsCode;

    private Button sms_login_button;

    private RelativeLayout smslogin_rebtn;

    private Provider mProvider;

    private Context mContext;

    /**
     * onActivityResult checks this code: with RESULT_OK it saves mAccount and lists accounts,
     * while any other request code with RESULT_OK only finishes this screen.
     */
    public static final int SMS_LOGIN_REQUEST_CODE = 0x03;

    private UMCSDK umcsdk;

    // 短信验证码倒计时间隔(60s)
    private int recLen = 60;

    /**
     * IntervalThread posts this what-code on each one-second tick while recLen is still above
     * zero; mHandler then decrements recLen and redraws the button text.
     */
    private static final int SEND_INTERVAL = 65939;

    /**
     * IntervalThread posts this what-code once, after recLen reaches zero, and then stops;
     * mHandler resets the countdown and re-enables the get-code button.
     */
    private static final int SEND_INTERVAL_OVER = 65940;

    /**
     * Holds the last tip shown; showToast ignores it when empty.
     */
    private String errorTip = "";

    // 是否再次请求验证码
    private boolean againRequestSmscode = false;

    private String userTelNum;

    static final String TAG = SmsLoginActivity.class.getSimpleName();

    /**
     * Supplies the domain-based provider lookup and the account setup that the login button uses.
     */
    private UMCAndMiddleWareLoginUtils utils = new UMCAndMiddleWareLoginUtils();

    /**
     * Created on the first login attempt that gets past validation and reused on later taps, so
     * retries configure the same object; onActivityResult saves it.
     */
    private Account mAccount;

    private static final String EXTRA_ACCOUNT = "com.evledex.thinkmail.LoginActivity.account";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be applied before setContentView so the inflated layout uses it.
        setTheme(com.suning.SNEmail.R.style.theme_blue);
        setContentView(R.layout.sms_login);

        mContext = this;

        // findViews must run first, because setOnClickListeners attaches listeners to the fields
        // it fills.
        findViews();
        setOnClickListeners();

        umcsdk = UMCSDK.getInstance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting the flag makes IntervalThread's loop condition false, so the countdown ends at
        // its next check instead of posting to a destroyed screen.
        againRequestSmscode = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SMS_LOGIN_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // 保存139邮箱账号
                LoginActivity.save139LoginAccount(this, mAccount);

                // 进入邮箱
                listStartAccounts();
            }

        } else {
            if (resultCode == Activity.RESULT_OK) {
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                // The 500 ms delay lets the slide transition play before this screen finishes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 500l);
            }
        }

    }

    private void findViews() {
        sms_login_username = (EditText) findViewById(R.id.sms_login_username);
        sms_login_smsCode = (EditText) findViewById(R.id.sms_login_smsCode);
        sms_login_getsms = (Button) findViewById(R.id.sms_login_getsms);
        sms_login_button = (Button) findViewById(R.id.sms_login_button);
        smslogin_rebtn = (RelativeLayout) findViewById(R.id.smslogin_rebtn);
    }

    private void setOnClickListeners() {
        sms_login_getsms.setOnClickListener(SmsLoginActivity.this);
        sms_login_button.setOnClickListener(this);
        smslogin_rebtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sms_login_getsms:
                // 判断网络是否可用
                boolean checkNet = checkIsNetAvailable();
                if (checkNet) {
                    // 获得当前输入的139手机号码
                    String usertel_num = sms_login_username.getText().toString();
                    // 对输入的手机号码进行验证
                    boolean isTelNum = matchInputTelNumIsRight(usertel_num);
                    // A blank field is reported first, so an empty entry shows the missing-number
                    // tip even though the format check above has already failed.
                    if (usertel_num == null || usertel_num.trim().equals("")) {
                        // 弹出统一的Toast消息提示
                        errorTip = getString(R.string.havenotelnum);
                        showToast(errorTip);
                    } else {
                        // 判断当前请求验证码的输入的139手机号码是否正确
                        if (!isTelNum) {
                            // 弹出统一的Toast消息提示
                            errorTip = getString(R.string.input_telnum_wrong);
                            showToast(errorTip);
                            return;
                        }
                        // 再次请求验证码标识
                        againRequestSmscode = false;
                        if (!againRequestSmscode) {
                            try {
                                // 开启短信验证码倒计时
                                new Thread(new IntervalThread()).start();
                                // The button stays disabled until SEND_INTERVAL_OVER arrives: 60
                                // ticks bring recLen from 60 to 0, and the 61st tick ends the
                                // countdown, about 61 seconds in all.
                                sms_login_getsms.setEnabled(false);
                                // 获取短信验证码
                                getSmsVerificationCode(usertel_num);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;

            case R.id.sms_login_button:// 验证短信验证码
                boolean checkNet2 = checkIsNetAvailable();
                if (checkNet2) {

                    String user_name = sms_login_username.getText().toString();
                    String user_sms_code = sms_login_smsCode.getText().toString();

                    // Looks up the trimmed number plus the fixed domain suffix among stored
                    // accounts; a match later stops the flow with the existing-account tip.
                    boolean valid = LibCommon.isExistAccount(this, user_name.trim() + "@139.com");

                    if (user_name == null || user_name.trim().equals("")) {
                        errorTip = getString(R.string.havenotelnum);
                        showToast(errorTip);
                    } else if (user_sms_code == null || user_sms_code.trim().equals("")) {
                        errorTip = getString(R.string.input_sms_var);
                        showToast(errorTip);
                    } else {
                        if (valid) {
                            errorTip = mContext.getString(R.string.existemail);
                            showToast(errorTip);
                        } else {
                            // If the providers resource has no entry for the domain, the tap does
                            // nothing and shows no message.
                            mProvider = utils.findProviderForDomain(this, "139.com", R.xml.providers);
                            if (mProvider != null) {
                                if (mAccount == null) {
                                    mAccount = Preferences.getPreferences(this).newAccount();
                                }

                                // Only a successful setup of mAccount with the full address moves
                                // on to the dialog activity; on failure nothing is shown.
                                boolean mail139LoginSetupResult = utils.mail139LoginSetup(this, mProvider, mAccount, sms_login_username.getText()
                                        .toString().trim()
                                        + "@139.com", "none");
                                if (mail139LoginSetupResult) {

                                    LoginDialogActivity.fromSmsCodeLoginDialogActivity2(this, mAccount, "smsLogin", sms_login_username.getText()
                                            .toString().trim(), sms_login_smsCode.getText().toString().trim());
                                }
                            }
                        }
                    }
                }
                break;

            case R.id.smslogin_rebtn:
                // Switches to the password login screen and finishes this one.
                forwardActivity(LoginActivity.class);
                break;
        }
    }

    /**
     * 进入邮箱
     */
    public void listStartAccounts() {
        // Opens the account list, then finishes this screen after the same 500 ms transition
        // delay.
        Accounts.listAccounts(this, true);

        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500l);
    }

    @Override
    public void onBackPressed() {
        // Back opens the password login screen instead of just closing this one.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500l);
    }

    public void showToast(String errorString) {
        // Callers must pass a non-null string, because equalsIgnoreCase is called on it; empty
        // text shows no toast.
        if (!errorString.equalsIgnoreCase("")) {
            UICommon.showShortToast(TipType.error, errorString, 0);
        }
    }

    /**
     * 获取短信验证码
     *
     * @param user_num 用户139账号(不带@139.com)
     */
    private void getSmsVerificationCode(String user_num) {
        // A failed request only shows a tip; the countdown already running keeps the button
        // disabled until it ends.
        umcsdk.getSmsCode(user_num, new CallbackSMSCode() {
            @Override
            public void onCallback(boolean success, String errorCode, String desc) {
                Log.i(TAG, " get telephone sms code ,success：" + success + "，errorCode：" + errorCode + "，desc：" + desc);
                if (success) {
                    againRequestSmscode = false;
                } else {
                    errorTip = getString(R.string.get_smscode_fail);
                    showToast(errorTip);
                }

            }
        });

    }

    /**
     * Starts the given activity, plays the slide animation and finishes this screen 500 ms later.
     */
    private void forwardActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }

    /**
     * 判断输入的手机号码 是否符合139手机号码的标准
     *
     * @param userInputTel
     * @return
     */
    private boolean matchInputTelNumIsRight(String userInputTel) {
        boolean _isTelNum = false;
        // Input that is not all digits returns false without building a matcher; for example "13a"
        // fails here.
        if (VerificationUtil.isDigit(userInputTel)) {// 判断输入是否为数字
            TelephoneNumMatch telphoneNumMatch = new TelephoneNumMatch(userInputTel);
            // 是否符合139号码
            if (telphoneNumMatch.matchNum() == 1) {
                _isTelNum = true;
            } else {
                _isTelNum = false;
            }
        }
        return _isTelNum;
    }

    /**
     * 倒计时线程,每秒更新一次倒计时,倒计时完成后用户可以再次获取验证码
     */
    class IntervalThread implements Runnable {
        @Override
        public void run() {
            // The loop ends either when onDestroy sets the flag or through the break after the end
            // message is sent.
            while (!againRequestSmscode) {
                try {
                    // Sleeping first means the first tick arrives one second after the button is
                    // pressed.
                    Thread.sleep(1000);
                    Message msg = new Message();

                    if (recLen > 0) {
                        msg.what = SEND_INTERVAL;
                        mHandler.sendMessage(msg);
                    } else {
                        msg.what = SEND_INTERVAL_OVER;
                        mHandler.sendMessage(msg);
                        // 退出线程
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.i(TAG, "again sms code......");
        }
    }

    /**
     * Created while the activity is constructed, so it handles messages on the thread that owns
     * the views, and the countdown thread reaches the button only through it.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEND_INTERVAL:
                    // The guard keeps recLen from going below zero when ticks queued at zero are
                    // handled; a tick at 60 shows 59 followed by the interval text.
                    if (recLen > 0) {
                        recLen--;
                    }
                    sms_login_getsms.setText(recLen + getString(R.string.sms_send_inteval));
                    break;

                case SEND_INTERVAL_OVER:
                    // Restoring 60 lets the next request start a full countdown.
                    recLen = 60;
                    againRequestSmscode = false;
                    sms_login_getsms.setEnabled(true);
                    sms_login_getsms.setText(getString(R.string.obtain_verification_code2));
                    break;
            }
        }
    };

    /**
     * 找到139的provider
     *
     * @param domain
     * @return
     */
    private Provider findProviderForDomain(String domain) {
        try {
            XmlResourceParser xml = getResources().getXml(R.xml.providers);
            Provider provider = null;
            // Walks the providers XML events. A provider start tag whose domain matches, ignoring
            // case, creates a Provider. Incoming and outgoing tags fill the URI and username
            // templates only after such a match. The matched provider's closing tag returns it.
            for (int xmlEventType = xml.next(); xmlEventType != XmlResourceParser.END_DOCUMENT; xmlEventType = xml.next()) {
                if (xmlEventType == XmlResourceParser.START_TAG && "provider".equals(xml.getName())
                        && domain.equalsIgnoreCase(getXmlAttribute(xml, "domain"))) {
                    provider = new Provider();
                    provider.id = getXmlAttribute(xml, "id");
                    provider.label = getXmlAttribute(xml, "label");
                    provider.domain = getXmlAttribute(xml, "domain");
                    provider.note = getXmlAttribute(xml, "note");
                } else if (xmlEventType == XmlResourceParser.START_TAG && "incoming".equals(xml.getName()) && provider != null) {
                    // A malformed uri attribute throws and reaches the catch below, so the lookup
                    // returns null.
                    provider.incomingUriTemplate = new URI(getXmlAttribute(xml, "uri"));
                    provider.incomingUsernameTemplate = getXmlAttribute(xml, "username");
                } else if (xmlEventType == XmlResourceParser.START_TAG && "outgoing".equals(xml.getName()) && provider != null) {
                    provider.outgoingUriTemplate = new URI(getXmlAttribute(xml, "uri"));
                    provider.outgoingUsernameTemplate = getXmlAttribute(xml, "username");
                } else if (xmlEventType == XmlResourceParser.END_TAG && "provider".equals(xml.getName()) && provider != null) {
                    return provider;
                }
            }
        } catch (Exception e) {
            LogUtil.e("ThinkMail", "Error while trying to load provider settings.", e);
        }
        // Reached when no provider matches the domain or parsing fails.
        return null;
    }

    private String getXmlAttribute(XmlResourceParser xml, String name) {
        // A value of 0 means the attribute is not a resource reference, so the raw text is used;
        // otherwise the referenced string resource is resolved.
        int resId = xml.getAttributeResourceValue(null, name, 0);
        if (resId == 0) {
            return xml.getAttributeValue(null, name);
        } else {
            return getString(resId);
        }
    }

    /**
     * 判断是否有网络
     */
    private boolean checkIsNetAvailable() {
        // When offline, this shows the no-network tip and returns false, so each onClick branch
        // that calls it does nothing more.
        boolean IsNetAvailable = Util.isNetworkAvailable(this);
        if (!IsNetAvailable) {
            String errorTip = getString(R.string.have_no_net);
            showToast(errorTip);
            return false;
        } else {
            return true;
        }
    }
}
