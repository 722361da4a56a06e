package com.evledex.thinkmail.lib.controller;

import android.content.Context;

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

    /** Creates a folder of the user's on the server (color 0xff a mail folder, else a label with that color). */
    void createRemoteFolder(Account account, MessagingListener listener, String name, int color);

    /** Renames the folder on the server. */
    void renameRemoteFolder(Account account, MessagingListener listener, String name, String newName);

    /** Deletes the folder on the server: type 3 a mail folder, 5 a contacts folder (label). */
    void deleteRemoteFolder(Account account, MessagingListener listener, String name, int type);

    /** Removes the account's notifications. */
    void notifyAccountCancel(Context context, Account account, String email);
}
