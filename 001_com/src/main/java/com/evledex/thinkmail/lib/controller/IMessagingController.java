package com.evledex.thinkmail.lib.controller;

import com.evledex.thinkmail.lib.Account;

/** The mail engine that the screens ask for an account's folders and mail. */
public interface IMessagingController {

    /** Finds out which kind of server the account is on and tells the listener. */
    void updateAccountIsOurServer(Account account, MessagingListener listener);
}
