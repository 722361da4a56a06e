package com.evledex.thinkmail.lib.suning.interfaces;

import android.content.Context;

/** Activates a SuNing mail account for a phone number. */
public interface ISuningActivationManager {

    /** Fetches a captcha image and the session cookie it belongs to. */
    void getVerification(Context context, IGetVerificationListener listener);

    void onActivation(Context context, String phoneNum, String alias, String password, String verification,
            String setCookie, IOnActivationListener listener);
}
