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
import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.lib.mail.Flag;
import com.evledex.thinkmail.lib.httpmail.control.RemoveVipControl;
import com.evledex.thinkmail.lib.httpmail.control.SetVipControl;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.internet.MimeMessage;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.mail.store.LocalStore.HttpMimeMessage;
import com.evledex.thinkmail.lib.mail.store.LocalStore.Mid;
import com.evledex.thinkmail.lib.provider.CacheInfoManager;
import com.evledex.thinkmail.lib.provider.CacheMessageInfo;

import com.evledex.thinkmail.lib.httpmail.control.entity.UploadAttachment;
import com.evledex.thinkmail.lib.search.SearchRemoteHelper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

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
    private final Set<MessagingListener> listeners = new CopyOnWriteArraySet<MessagingListener>();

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
                for (MessagingListener l : listeners(listener)) {
                    l.synchronizeMailboxStarted(account, folder);
                }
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
        if (fid == null) {
            syncFailed(account, folder, listener, "no folder " + folder);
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
                for (MessagingListener l : listeners(listener)) {
                    l.synchronizeMailboxFinished(account, folder, total, newMessages);
                }
            }
        });
    }

    private void syncFailed(final Account account, final String folder, final MessagingListener listener,
            final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                for (MessagingListener l : listeners(listener)) {
                    l.synchronizeMailboxFailed(account, folder, message);
                }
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
                if (store.getMessage(uid).hasAttachments()) {
                    HashSet<String> mids = new HashSet<String>();
                    mids.add(uid);
                    HttpMailController.getInstance(context).requestMssageAttachinfos(context, account, mids,
                            new Observer() {
                                @Override
                                public void update(Observable observable, Object data) {
                                    BaseRequestControl.Result attachments = (BaseRequestControl.Result) data;
                                    if (attachments.isSuc()) {
                                        store.saveAttachments(uid, String.valueOf(attachments.getData()));
                                    }
                                    contentLoaded(account, folder, uid, listener, store);
                                }
                            });
                } else {
                    contentLoaded(account, folder, uid, listener, store);
                }
            }
        }, fid, uid);
    }

    /** Keeps the loaded message in the message cache and tells the listener. */
    private void contentLoaded(final Account account, final String folder, final String uid,
            final MessagingListener listener, LocalStore store) {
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
    public void addListener(MessagingListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(MessagingListener listener) {
        listeners.remove(listener);
    }

    /** The registered listeners and the one given with a call. */
    private Set<MessagingListener> listeners(MessagingListener listener) {
        Set<MessagingListener> all = new HashSet<MessagingListener>(listeners);
        if (listener != null) {
            all.add(listener);
        }
        return all;
    }

    @Override
    public void setFlag(Account account, List<Long> messageIds, Flag flag, boolean newState) {
        LocalStore store;
        try {
            store = account.getLocalStore();
        } catch (MessagingException e) {
            return;
        }
        List<String> uids = store.getUids(messageIds);
        store.setFlag(uids, flag, newState);
        if (!uids.isEmpty() && (flag == Flag.SEEN || flag == Flag.FLAGGED)) {
            HttpMailController.getInstance(context).requestUpdateMessageStatus(context, account,
                    uids.toArray(new String[uids.size()]), null, flag, newState ? 1 : 0);
        }
    }

    @Override
    public void setFlagForThreads(Account account, List<Long> threadRootIds, Flag flag, boolean newState) {
        try {
            setFlag(account, account.getLocalStore().getThreadMessageIds(threadRootIds), flag, newState);
        } catch (MessagingException e) {
            // no store: nothing to flag
        }
    }

    /** Messages made on the device that the server doesn't have yet can't move. */
    @Override
    public boolean isMoveCapable(Message message) {
        return !message.getUid().startsWith("THINKMAILLOCAL:");
    }

    /** The HTTP mail server has no copy. */
    @Override
    public boolean isCopyCapable(Message message) {
        return false;
    }

    @Override
    public boolean isMoveCapable(Account account) {
        return true;
    }

    @Override
    public boolean isCopyCapable(Account account) {
        return false;
    }

    @Override
    public void moveMessages(final Account account, String srcFolder, List<Message> messages,
            final String destFolder, MessagingListener listener) {
        final LocalStore store;
        try {
            store = account.getLocalStore();
        } catch (MessagingException e) {
            return;
        }
        String fid = store.getFolderFid(destFolder);
        final ArrayList<String> uids = uids(messages);
        if (fid == null || uids.isEmpty()) {
            return;
        }
        HttpMailController.getInstance(context).requestMoveMessage(context, account, new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (((BaseRequestControl.Result) data).isSuc()) {
                    store.moveMessages(uids, destFolder);
                }
            }
        }, fid, uids.toArray(new String[uids.size()]));
    }

    @Override
    public void moveMessagesInThread(Account account, String srcFolder, List<Message> messages, String destFolder) {
        moveMessages(account, srcFolder, inThreads(account, messages), destFolder, null);
    }

    /** Copies do nothing: isCopyCapable tells callers the server has no copy. */
    @Override
    public void copyMessages(Account account, String srcFolder, List<Message> messages, String destFolder,
            MessagingListener listener) {
    }

    @Override
    public void copyMessagesInThread(Account account, String srcFolder, List<Message> messages,
            String destFolder) {
    }

    @Override
    public void deleteMessages(List<Message> messages, Account account, boolean outbox, MessagingListener listener) {
        final ArrayList<String> uids = uids(messages);
        final LocalStore store;
        try {
            store = account.getLocalStore();
        } catch (MessagingException e) {
            return;
        }
        if (uids.isEmpty()) {
            return;
        }
        if (outbox) {
            // the outbox is the device's own: the server never had its messages
            store.deleteMessages(uids);
            return;
        }
        HttpMailController.getInstance(context).requestDelMessage(context, account, new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (((BaseRequestControl.Result) data).isSuc()) {
                    store.deleteMessages(uids);
                }
            }
        }, uids);
    }

    @Override
    public void deleteThreads(List<Message> messages, MessagingListener listener) {
        if (messages.isEmpty()) {
            return;
        }
        Account account = messages.get(0).getFolder().getAccount();
        deleteMessages(inThreads(account, messages), account, false, listener);
    }

    @Override
    public void markMessageAsReadOnView(Account account, Message message) throws MessagingException {
        if (!message.isSet(Flag.SEEN)) {
            setFlag(account, Arrays.asList(message.getId()), Flag.SEEN, true);
            message.setFlag(Flag.SEEN, true);
        }
    }

    private static ArrayList<String> uids(List<Message> messages) {
        ArrayList<String> uids = new ArrayList<String>();
        for (Message message : messages) {
            uids.add(message.getUid());
        }
        return uids;
    }

    /** The messages with every message of the conversations they head. */
    private static List<Message> inThreads(Account account, List<Message> messages) {
        List<Message> all = new ArrayList<Message>();
        try {
            LocalStore store = account.getLocalStore();
            for (Message message : messages) {
                all.addAll(Arrays.asList(store.getMessagesInThread(store.getThreadRoot(message.getUid()),
                        message.getFolder().getName())));
            }
        } catch (MessagingException e) {
            return messages;
        }
        return all;
    }

    @Override
    public void sendMessage(final Account account, final String email, final MimeMessage message,
            final MessagingListener listener) {
        final HttpMailController http = HttpMailController.getInstance(context);
        http.requestGetComposeId(context, account, new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                BaseRequestControl.Result result = (BaseRequestControl.Result) data;
                if (!result.isSuc()) {
                    return;
                }
                String text = message.getPreview();
                http.requestSendMessage(context, account, String.valueOf(result.getData()), email,
                        Address.pack(message.getRecipients(Message.RecipientType.TO)),
                        Address.pack(message.getRecipients(Message.RecipientType.CC)),
                        Address.pack(message.getRecipients(Message.RecipientType.BCC)), message.getSubject(),
                        text == null ? "" : text, new ArrayList<UploadAttachment>(), new Observer() {
                            @Override
                            public void update(Observable observable, Object data) {
                                // the sent mail reaches the sent folder with the next sync
                            }
                        });
            }
        });
    }

    @Override
    public Future<?> searchRemoteMessages(String accountUuid, final String folder, String query,
            Set<Flag> requiredFlags, Set<Flag> forbiddenFlags, SearchRemoteHelper helper,
            final MessagingListener listener) {
        final Account account = Preferences.getPreferences(context).getAccount(accountUuid);
        final FutureTask<Void> task = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
            }
        }, null);
        if (account == null) {
            task.run();
            return task;
        }
        for (MessagingListener l : listeners(listener)) {
            l.remoteSearchStarted(account, folder);
        }
        HttpMailController.getInstance(context).requestSearchMessages(context, account, query,
                helper == null ? 0 : helper.getLastTime(), new Observer() {
                    @Override
                    public void update(Observable observable, Object data) {
                        final BaseRequestControl.Result result = (BaseRequestControl.Result) data;
                        final List<Message> found = new ArrayList<Message>();
                        if (result.isSuc() && result.getData() != null) {
                            try {
                                LocalStore store = account.getLocalStore();
                                for (HttpMimeMessage message : (HttpMimeMessage[]) result.getData()) {
                                    String name = store.getFolderName(message.getFid());
                                    if (name != null) {
                                        store.saveMessages(name, new HttpMimeMessage[] { message });
                                        found.add(store.getMessage(message.getUid()));
                                    }
                                }
                            } catch (MessagingException e) {
                                final String message = e.getMessage();
                                task.run();
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (MessagingListener l : listeners(listener)) {
                                            l.remoteSearchFailed(account, folder, message);
                                        }
                                    }
                                });
                                return;
                            }
                        }
                        task.run();
                        post(new Runnable() {
                            @Override
                            public void run() {
                                for (MessagingListener l : listeners(listener)) {
                                    if (!result.isSuc()) {
                                        l.remoteSearchFailed(account, folder, result.getMsg());
                                    } else {
                                        l.remoteSearchServerQueryComplete(account, folder, found.size());
                                        l.remoteSearchFinished(account, folder, found.size(), found);
                                    }
                                }
                            }
                        });
                    }
                });
        return task;
    }

    @Override
    public void createRemoteFolder(final Account account, final MessagingListener listener, String name, int color) {
        HttpMailController.getInstance(context).requestCreateFolder(context, account, onMainThread(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                BaseRequestControl.Result result = (BaseRequestControl.Result) data;
                if (result.isSuc()) {
                    listener.createRemoteFolderFinished(account);
                } else {
                    listener.createRemoteFolderFailed(account, result.getMsg());
                }
            }
        }), name, color);
    }

    @Override
    public void renameRemoteFolder(final Account account, final MessagingListener listener, String name, String newName) {
        final String fid;
        try {
            fid = account.getLocalStore().getFolderFid(name);
        } catch (MessagingException e) {
            listener.renameRemoteFolderFailed(account, e.getMessage());
            return;
        }
        HttpMailController.getInstance(context).requestModifyFolderInfo(context, account, onMainThread(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                BaseRequestControl.Result result = (BaseRequestControl.Result) data;
                if (result.isSuc()) {
                    listener.renameRemoteFolderFinished(account);
                } else {
                    listener.renameRemoteFolderFailed(account, result.getMsg());
                }
            }
        }), fid, newName);
    }

    @Override
    public void deleteRemoteFolder(final Account account, final MessagingListener listener, String name, final int type) {
        final LocalStore.LocalFolder folder;
        try {
            folder = account.getLocalStore().getFolder(name);
        } catch (MessagingException e) {
            listener.deleteRemoteFolderFailed(account, e.getMessage());
            return;
        }
        if (folder == null) {
            listener.deleteRemoteFolderFailed(account, "no folder " + name);
            return;
        }
        HttpMailController.getInstance(context).requestDeleteFolder(context, account, onMainThread(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                BaseRequestControl.Result result = (BaseRequestControl.Result) data;
                if (result.isSuc() && Boolean.TRUE.equals(result.getData())) {
                    listener.deleteRemoteFolderFinished(account, folder.getId(), type);
                } else {
                    listener.deleteRemoteFolderFailed(account, result.getMsg());
                }
            }
        }), folder.getFid(), type);
    }

    /** An observer that hands the request's result to the given one on the main thread. */
    private Observer onMainThread(final Observer observer) {
        return new Observer() {
            @Override
            public void update(final Observable observable, final Object data) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        observer.update(observable, data);
                    }
                });
            }
        };
    }

    @Override
    public void notifyAccountCancel(Context context, Account account, String email) {
        notifyAccountCancelAll(context, account);
    }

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
