package com.evledex.thinkmail.lib.controller;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.mail.Folder;

/** The mail engine that the screens ask for an account's folders and mail. */
public interface IMessagingController {

    /** Finds out which kind of server the account is on and tells the listener. */
    void updateAccountIsOurServer(Account account, MessagingListener listener);

    /**
     * Tells the listener the account's folders: when refreshRemote is set, after fetching them
     * from the server into the local store.
     */
    void listFolders(Account account, boolean refreshRemote, MessagingListener listener);

    /** Fetches the folder's newest messages that are not kept yet into the local store. */
    void synchronizeMailbox(Account account, String folder, MessagingListener listener, Folder providedRemoteFolder);

    /** Fetches the folder's messages older than the oldest one kept. */
    void loadMoreMessages(Account account, String folder, MessagingListener listener);

    /** Fetches a message's content, keeps it in the store and the message cache, and tells the listener. */
    void loadMessageForView(Account account, String folder, String uid, MessagingListener listener);

    /** Fetches a personal contact's record (a ContactInfoBean) from the 139 address book. */
    void getContactDetail(Account account, String sd, MessagingListener listener);

    /** Adds the contact (its serial id) to the account's VIP group and to the kept VIP addresses. */
    void setVip(Account account, String sd, String vipFolderId, String email, MessagingListener listener);

    /** Takes the contact out of the account's VIP group and the kept VIP addresses. */
    void removeVip(Account account, String sd, String email, MessagingListener listener);
}
