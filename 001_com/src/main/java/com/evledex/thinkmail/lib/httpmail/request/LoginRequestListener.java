package com.evledex.thinkmail.lib.httpmail.request;

import com.android.volley.VolleyError;

import java.util.HashMap;

/** Told how a login to the HTTP mail server went. */
public interface LoginRequestListener {

    /** The session: "sid", "cookie", "mobileNumber", "trueName" and "summary". */
    void onLoginResponse(HashMap<String, String> result);

    void onLoginErrorResponse(VolleyError error);

    /** The server wants a verification code; the login is tried again with pass type 2. */
    void onLoginSpNeedVerifyCode();
}
