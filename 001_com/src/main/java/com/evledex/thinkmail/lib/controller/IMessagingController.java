package com.evledex.thinkmail.lib.controller;

import com.evledex.thinkmail.lib.Account;

/** The mail engine that the screens ask for an account's folders and mail. */
public interface IMessagingController {

    /** Finds out which kind of server the account is on and tells the listener. */
    void updateAccountIsOurServer(Account account, MessagingListener listener);

    /**
     * Tells the listener the account's folders: when refreshRemote is set, after fetching them
     * from the server into the local store.
     */
    void listFolders(Account account, boolean refreshRemote, MessagingListener listener);
}
