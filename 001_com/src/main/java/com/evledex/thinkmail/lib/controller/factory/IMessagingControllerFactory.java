package com.evledex.thinkmail.lib.controller.factory;

import android.content.Context;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.impl.MessagingController;

public class IMessagingControllerFactory {

    /** The controller for the account. */
    public static IMessagingController create(Account account, Context context) {
        return MessagingController.getInstance(context);
    }
}
