package com.evledex.thinkmail.lib.httpmail.request;

import com.evledex.thinkmail.lib.Account;

/** Told the address an account registered with, or that its session is no longer valid. */
public interface GetRegisterMailNameRequestListener {

    void onGetRegisterMailNameResponse(Account account, String registerMailName);

    void onSessionValid();
}
