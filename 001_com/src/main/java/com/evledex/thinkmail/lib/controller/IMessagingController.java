package com.evledex.thinkmail.lib.controller;

import android.content.Context;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.mail.Flag;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.internet.MimeMessage;
import com.evledex.thinkmail.lib.search.SearchRemoteHelper;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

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

    /** Tells the listener of the work of every later call too, until it is removed. */
    void addListener(MessagingListener listener);

    void removeListener(MessagingListener listener);

    /** Sets or clears a flag (read, flagged) of the messages with these local ids, here and on the server. */
    void setFlag(Account account, List<Long> messageIds, Flag flag, boolean newState);

    /** Sets or clears a flag of every message of the conversations with these root ids. */
    void setFlagForThreads(Account account, List<Long> threadRootIds, Flag flag, boolean newState);

    boolean isMoveCapable(Message message);

    boolean isCopyCapable(Message message);

    boolean isMoveCapable(Account account);

    boolean isCopyCapable(Account account);

    /** Moves the messages to the destination folder, on the server and here. */
    void moveMessages(Account account, String srcFolder, List<Message> messages, String destFolder,
            MessagingListener listener);

    /** Moves the messages with the conversations they head. */
    void moveMessagesInThread(Account account, String srcFolder, List<Message> messages, String destFolder);

    void copyMessages(Account account, String srcFolder, List<Message> messages, String destFolder,
            MessagingListener listener);

    void copyMessagesInThread(Account account, String srcFolder, List<Message> messages, String destFolder);

    /** Deletes the messages on the server and here. */
    void deleteMessages(List<Message> messages, Account account, boolean outbox, MessagingListener listener);

    /** Deletes the messages with the conversations they head. */
    void deleteThreads(List<Message> messages, MessagingListener listener);

    /** Marks a message the user opened as read, on the server and here. */
    void markMessageAsReadOnView(Account account, Message message) throws MessagingException;

    /** Sends a message the app composed (such as a quick reply) through the server. */
    void sendMessage(Account account, String email, MimeMessage message, MessagingListener listener);

    /**
     * Searches the account's mail on the server for the query (keyword_sender_receiver_subject_unread_attachment),
     * keeps what it finds in the store and tells the listener.
     */
    Future<?> searchRemoteMessages(String accountUuid, String folder, String query, Set<Flag> requiredFlags,
            Set<Flag> forbiddenFlags, SearchRemoteHelper helper, MessagingListener listener);

    /** Creates a folder of the user's on the server (color 0xff a mail folder, else a label with that color). */
    void createRemoteFolder(Account account, MessagingListener listener, String name, int color);

    /** Renames the folder on the server. */
    void renameRemoteFolder(Account account, MessagingListener listener, String name, String newName);

    /** Deletes the folder on the server: type 3 a mail folder, 5 a contacts folder (label). */
    void deleteRemoteFolder(Account account, MessagingListener listener, String name, int type);

    /** Removes the account's notifications. */
    void notifyAccountCancel(Context context, Account account, String email);

    /** Fetches a personal contact's record (a ContactInfoBean) from the 139 address book. */
    void getContactDetail(Account account, String sd, MessagingListener listener);

    /** Adds the contact (its serial id) to the account's VIP group and to the kept VIP addresses. */
    void setVip(Account account, String sd, String vipFolderId, String email, MessagingListener listener);

    /** Takes the contact out of the account's VIP group and the kept VIP addresses. */
    void removeVip(Account account, String sd, String email, MessagingListener listener);
}
