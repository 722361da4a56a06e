package com.evledex.thinkmail.lib.controller.impl;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.httpmail.HttpMailController;
import com.evledex.thinkmail.lib.httpmail.control.BaseRequestControl;
import com.evledex.thinkmail.lib.httpmail.control.GetAllFolersControl.HttpFolder;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.store.LocalStore;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The mail engine: one instance for the app.
 */
public class MessagingController implements IMessagingController {

    private static MessagingController instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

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
    public void listFolders(final Account account, boolean refreshRemote, final MessagingListener listener) {
        if (!refreshRemote) {
            listLocalFolders(account, listener);
            return;
        }
        HttpMailController.getInstance(context).requestGetAllFolers(context, account, new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                BaseRequestControl.Result result = (BaseRequestControl.Result) data;
                if (!result.isSuc()) {
                    failed(account, listener, result.getMsg());
                    return;
                }
                try {
                    account.getLocalStore().saveFolders((HttpFolder[]) result.getData());
                } catch (MessagingException e) {
                    failed(account, listener, e.getMessage());
                    return;
                }
                listLocalFolders(account, listener);
            }
        });
    }

    /** Tells the listener the kept folders, on the main thread. */
    private void listLocalFolders(final Account account, final MessagingListener listener) {
        try {
            List<LocalStore.LocalFolder> list = account.getLocalStore().getPersonalNamespaces(false);
            final Folder[] folders = list.toArray(new Folder[list.size()]);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.listFolders(account, folders);
                }
            });
        } catch (MessagingException e) {
            failed(account, listener, e.getMessage());
        }
    }

    private void failed(final Account account, final MessagingListener listener, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.listFoldersFailed(account, message);
            }
        });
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
