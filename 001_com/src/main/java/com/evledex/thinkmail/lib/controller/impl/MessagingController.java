package com.evledex.thinkmail.lib.controller.impl;

import android.app.NotificationManager;
import android.content.Context;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.MessagingListener;

/**
 * The mail engine: one instance for the app.
 */
public class MessagingController implements IMessagingController {

    private static MessagingController instance;

    private final Context context;

    private MessagingController(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized MessagingController getInstance(Context context) {
        if (instance == null) {
            instance = new MessagingController(context);
        }
        return instance;
    }

    /** The id of the account's new-mail notification. */
    public static int getNotificationId(Account account) {
        return account.getUuid().hashCode();
    }

    /** Removes the account's notifications. */
    public void notifyAccountCancelAll(Context context, Account account) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && account != null) {
            manager.cancel(getNotificationId(account));
        }
    }

    @Override
    public void updateAccountIsOurServer(Account account, MessagingListener listener) {
        listener.searchAccountOurServerStarted(account);
        if (account.getStoreUri() == null) {
            listener.searchAccountOurServerFailed(account);
        } else {
            listener.searchAccountOurServerSucceed(account);
        }
    }
}
