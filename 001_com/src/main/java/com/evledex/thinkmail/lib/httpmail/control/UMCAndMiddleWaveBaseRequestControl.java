package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.helper.UMCAndMiddleWareLoginUtils;
import com.evledex.thinkmail.lib.httpmail.control.entity.LoginReturnBean;
import com.evledex.thinkmail.lib.httpmail.control.entity.MiddleWareBean;
import com.evledex.thinkmail.lib.util.ThinkMailStringUtils;
import com.evledex.thinkmail.lib.util.VerificationUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

import mail139.umcsdk.UMCSDK;
import mail139.umcsdk.interfaces.CallbackGetAuthToken;

/**
 * Signs a 139 mail account in again when its session has expired, and saves the new session:
 * a phone-number account with a token from its stored login SDK account, any other with its
 * stored password.
 */
public class UMCAndMiddleWaveBaseRequestControl {

    private final Context c;
    private final Account account;

    public UMCAndMiddleWaveBaseRequestControl(Context c, Account account) {
        this.c = c;
        this.account = account;
    }

    public void umcJudgeReLoginPattern() {
        final String user = ThinkMailStringUtils.splitEmail(account.getEmail())[0];
        android.accounts.Account umcAccount = VerificationUtil.isDigit(user)
                ? UMCSDK.getInstance().getAccount(c, user) : null;
        if (umcAccount != null) {
            UMCSDK.getInstance().getAuthToken(c, umcAccount, new CallbackGetAuthToken() {
                @Override
                public void onCallback(final boolean success, String errorCode, String desc, final String passId,
                        final String authToken, final String tokenNonce, final String tokenTimeStamp,
                        final String machineCode) {
                    if (success) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                saveSession(UMCAndMiddleWareLoginUtils.sendOauthToken(
                                        "https://mail.10086.cn/s?func=login:sdkLogin&ver=2.0&sourceid=3&appid=5&passid="
                                                + passId + "&token=" + URLEncoder.encode(authToken) + "&token_cnonce="
                                                + tokenNonce + "&token_timestamp=" + tokenTimeStamp + "&machinecode="
                                                + machineCode + "&clientId=1007"));
                            }
                        }).start();
                    }
                }
            });
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MiddleWareBean bean = new MiddleWareBean();
                    bean.setLoginName(account.getEmail());
                    bean.setLoginPassword(account.getPassword());
                    saveSession(UMCAndMiddleWareLoginUtils.sendMiddlewareLogin(
                            "https://mail.10086.cn/login/inlogin.action",
                            UMCAndMiddleWareLoginUtils.buildMiddleWareXML(bean)));
                }
            }).start();
        }
    }

    private void saveSession(String reply) {
        try {
            if (reply != null && "S_OK".equals(new JSONObject(reply).optString("code"))) {
                LoginReturnBean bean = UMCAndMiddleWareLoginUtils.analysisLoginJson(reply);
                LibCommon.saveLoginStringValue(c, account.getEmail(),
                        bean.getSid() + ",RMKEY=" + bean.getRmkey() + "," + bean.getUerNumber());
            }
        } catch (Exception e) {
            // the next request tries again
        }
    }
}
