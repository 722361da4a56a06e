package com.evledex.thinkmail.lib.controller;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.mail.Folder;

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
}
