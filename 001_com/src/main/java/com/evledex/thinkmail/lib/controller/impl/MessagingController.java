package com.evledex.thinkmail.lib.controller.impl;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.httpmail.HttpMailController;
import com.evledex.thinkmail.lib.httpmail.control.BaseRequestControl;
import com.evledex.thinkmail.lib.httpmail.control.GetAllFolersControl.HttpFolder;
import com.evledex.thinkmail.lib.httpmail.control.RemoveVipControl;
import com.evledex.thinkmail.lib.httpmail.control.SetVipControl;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.mail.store.LocalStore.HttpMimeMessage;
import com.evledex.thinkmail.lib.mail.store.LocalStore.Mid;
import com.evledex.thinkmail.lib.provider.CacheInfoManager;
import com.evledex.thinkmail.lib.provider.CacheMessageInfo;

import java.util.ArrayList;
import java.util.HashSet;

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
        if (instance == null || instance.context != context.getApplicationContext()) {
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
    public void synchronizeMailbox(final Account account, final String folder, final MessagingListener listener,
            Folder providedRemoteFolder) {
        final LocalStore store;
        final String fid;
        try {
            store = account.getLocalStore();
            fid = store.getFolderFid(folder);
        } catch (MessagingException e) {
            syncFailed(account, folder, listener, e.getMessage());
            return;
        }
        if (fid == null) {
            syncFailed(account, folder, listener, "no folder " + folder);
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.synchronizeMailboxStarted(account, folder);
            }
        });
        final HttpMailController http = HttpMailController.getInstance(context);
        http.requestNewMailMids(context, account, fid, new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                BaseRequestControl.Result result = (BaseRequestControl.Result) data;
                if (!result.isSuc()) {
                    syncFailed(account, folder, listener, result.getMsg());
                    return;
                }
                HashSet<String> newMids = new HashSet<String>();
                for (Mid mid : (Mid[]) result.getData()) {
                    if (store.getMessage(mid.mid) == null) {
                        newMids.add(mid.mid);
                    }
                }
                if (newMids.isEmpty()) {
                    syncFinished(account, folder, listener, store, 0);
                    return;
                }
                http.requestListMessages(context, account, newMids, saveMessages(account, folder, listener, store));
            }
        });
    }

    @Override
    public void loadMoreMessages(final Account account, final String folder, final MessagingListener listener) {
        final LocalStore store;
        final String fid;
        try {
            store = account.getLocalStore();
            fid = store.getFolderFid(folder);
        } catch (MessagingException e) {
            syncFailed(account, folder, listener, e.getMessage());
            return;
        }
        long oldest = store.getOldestDate(folder);
        HttpMailController.getInstance(context).requestMoreMail(context, account, fid,
                oldest == 0 ? System.currentTimeMillis() : oldest, saveMessages(account, folder, listener, store));
    }

    /** Keeps the messages a request brings in the folder, and tells the listener how many came. */
    private Observer saveMessages(final Account account, final String folder, final MessagingListener listener,
            final LocalStore store) {
        return new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                BaseRequestControl.Result result = (BaseRequestControl.Result) data;
                if (!result.isSuc()) {
                    syncFailed(account, folder, listener, result.getMsg());
                    return;
                }
                HttpMimeMessage[] messages = (HttpMimeMessage[]) result.getData();
                store.saveMessages(folder, messages);
                syncFinished(account, folder, listener, store, messages.length);
            }
        };
    }

    private void syncFinished(final Account account, final String folder, final MessagingListener listener,
            LocalStore store, final int newMessages) {
        final int total = store.getMessages(folder).size();
        post(new Runnable() {
            @Override
            public void run() {
                listener.synchronizeMailboxFinished(account, folder, total, newMessages);
            }
        });
    }

    private void syncFailed(final Account account, final String folder, final MessagingListener listener,
            final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.synchronizeMailboxFailed(account, folder, message);
            }
        });
    }

    @Override
    public void loadMessageForView(final Account account, final String folder, final String uid,
            final MessagingListener listener) {
        final LocalStore store;
        final String fid;
        try {
            store = account.getLocalStore();
            fid = store.getFolderFid(folder);
        } catch (MessagingException e) {
            viewFailed(account, folder, uid, listener, e);
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.loadMessageForViewStarted(account, folder, uid);
            }
        });
        HttpMailController.getInstance(context).requestMessageContent(context, account, new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                BaseRequestControl.Result result = (BaseRequestControl.Result) data;
                if (!result.isSuc()) {
                    viewFailed(account, folder, uid, listener, new MessagingException(result.getMsg()));
                    return;
                }
                HttpMimeMessage content = (HttpMimeMessage) result.getData();
                store.saveContent(uid, content.getContent());
                final HttpMimeMessage message = store.getMessage(uid);
                CacheMessageInfo cached = new CacheMessageInfo();
                cached.setUid(uid);
                cached.setSubject(message.getSubject());
                cached.setTo(message.getTo());
                cached.setCc(message.getCc());
                cached.setHtmlContent(message.getContent());
                cached.setDate(message.getReceiveDate());
                CacheInfoManager.getInstance(context).saveCacheMessage(cached);
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.loadMessageForViewBodyAvailable(account, folder, uid, message);
                        listener.loadMessageForViewFinished(account, folder, uid, message);
                    }
                });
            }
        }, fid, uid);
    }

    private void viewFailed(final Account account, final String folder, final String uid,
            final MessagingListener listener, final Throwable t) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.loadMessageForViewFailed(account, folder, uid, t);
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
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

    @Override
    public void getContactDetail(final Account account, String sd, final MessagingListener listener) {
        listener.getContactDetailStarted(account);
        HttpMailController.getInstance(context).requestPersonalDetail(context, account, sd, new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                BaseRequestControl.Result result = (BaseRequestControl.Result) data;
                if (result.isSuc() && result.getData() != null) {
                    listener.getContactDetailSuccess(account, result.getData());
                } else if (!result.isSuc()) {
                    listener.getContactDetailFailed(account, result.getData(), result.getMsg());
                }
            }
        });
    }

    @Override
    public void setVip(final Account account, String sd, String vipFolderId, final String email,
            final MessagingListener listener) {
        listener.setVipStarted(account);
        final Preferences preferences = Preferences.getPreferences(context);
        new SetVipControl(context, account, account.getSessionId(preferences), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (isVipReplyOk(response)) {
                    ArrayList<String> vips = account.getVipContacts(preferences);
                    if (!vips.contains(email)) {
                        vips.add(email);
                    }
                    account.updateVipContact(vips, preferences);
                    listener.setVipSuccess(account, true);
                } else {
                    listener.setVipFailed(account, account.getVipContacts(preferences).contains(email), response);
                }
            }
        }, new VipErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.setVipFailed(account, account.getVipContacts(preferences).contains(email),
                        String.valueOf(error));
            }
        }, sd, vipFolderId).sendRequest();
    }

    @Override
    public void removeVip(final Account account, String sd, final String email, final MessagingListener listener) {
        listener.removeVipStarted(account);
        final Preferences preferences = Preferences.getPreferences(context);
        new RemoveVipControl(context, account, account.getSessionId(preferences), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (isVipReplyOk(response)) {
                    ArrayList<String> vips = account.getVipContacts(preferences);
                    vips.remove(email);
                    account.updateVipContact(vips, preferences);
                    listener.removeVipSuccess(account, false);
                } else {
                    listener.removeVipFailed(account, account.getVipContacts(preferences).contains(email), response);
                }
            }
        }, new VipErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.removeVipFailed(account, account.getVipContacts(preferences).contains(email),
                        String.valueOf(error));
            }
        }, account.getVipFolderIdFor139Server(preferences), sd).sendRequest();
    }

    /** The address book's XML reply: ResultCode 0 is success. */
    private static boolean isVipReplyOk(String response) {
        return response != null && response.replace(" ", "").contains("<ResultCode>0</ResultCode>");
    }

    private abstract static class VipErrorListener implements Response.CommonListener {
        @Override
        public void onProccessResponse(int currTime) {
        }

        @Override
        public void onProccessPost(int totalTime, int currTime) {
        }
    }
}
