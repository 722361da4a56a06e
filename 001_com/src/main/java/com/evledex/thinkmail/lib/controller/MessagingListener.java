package com.evledex.thinkmail.lib.controller;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.Part;

import java.util.List;

/**
 * Told how the controller's work goes; every callback does nothing until it is overridden.
 */
public class MessagingListener {

    public void searchAccountOurServerStarted(Account account) {
    }

    public void searchAccountOurServerFailed(Account account) {
    }

    public void searchAccountOurServerSucceed(Account account) {
    }

    public void listFolders(Account account, Folder[] folders) {
    }

    public void listFoldersFailed(Account account, String message) {
    }

    public void synchronizeMailboxStarted(Account account, String folder) {
    }

    public void synchronizeMailboxFinished(Account account, String folder, int totalMessagesInMailbox,
            int numNewMessages) {
    }

    public void synchronizeMailboxFailed(Account account, String folder, String message) {
    }

    public void loadMessageForViewStarted(Account account, String folder, String uid) {
    }

    public void loadMessageForViewHeadersAvailable(Account account, String folder, String uid, Message message) {
    }

    public void loadAttachmentStarted(Account account, Message message, Part part, Object tag,
            boolean requiresDownload) {
    }

    public void loadAttachmentProgress(Account account, Message message, Part part, Object tag, int progress) {
    }

    public void loadAttachmentFinished(Account account, Message message, Part part, Object tag) {
    }

    public void loadAttachmentFailed(Account account, Message message, Part part, Object tag, String reason) {
    }

    public void loadMessageForViewBodyAvailable(Account account, String folder, String uid, Message message) {
    }

    public void loadMessageForViewFinished(Account account, String folder, String uid, Message message) {
    }

    public void loadMessageForViewFailed(Account account, String folder, String uid, Throwable t) {
    }

    public void remoteSearchStarted(Account account, String folder) {
    }

    public void remoteSearchServerQueryComplete(Account account, String folder, int numResults) {
    }

    public void remoteSearchFinished(Account account, String folder, int numResults, List<Message> extraResults) {
    }

    public void remoteSearchFailed(Account account, String folder, String err) {
    }

    public void createRemoteFolderFinished(Account account) {
    }

    public void createRemoteFolderFailed(Account account, String message) {
    }

    public void renameRemoteFolderFinished(Account account) {
    }

    public void renameRemoteFolderFailed(Account account, String message) {
    }

    public void deleteRemoteFolderFinished(Account account, long id, int type) {
    }

    public void deleteRemoteFolderFailed(Account account, String message) {
    }

    public void getContactDetailStarted(Account account) {
    }

    public void getContactDetailSuccess(Account account, Object contact) {
    }

    public void getContactDetailFailed(Account account, Object contact, String reason) {
    }

    public void setVipStarted(Account account) {
    }

    public void setVipSuccess(Account account, boolean hasVip) {
    }

    public void setVipFailed(Account account, boolean hasVip, String reason) {
    }

    public void removeVipStarted(Account account) {
    }

    public void removeVipSuccess(Account account, boolean hasVip) {
    }

    public void removeVipFailed(Account account, boolean hasVip, String reason) {
    }
}
