package com.evledex.thinkmail.lib.controller;

import com.evledex.thinkmail.lib.Account;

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
}
