/*
 * Shows either a whole mail conversation or a single message, loaded from the account's local
 * store, and runs actions on it: delete, move, flag, mark seen, reply and forward popups, quick
 * reply, calendar reminders and to-do marks. onCreate reads the arguments built by one of the two
 * factory methods, loads the messages in reversed order into mThreadMesssages, and posts a call
 * that hands them to ShowThreadView. Between onResume and onPause a content observer reloads the
 * messages on each change, refreshes the flag state, and leaves the screen once nothing is left.
 * ShowThreadView reports the message in focus through onSendItemMsg, and the bottom buttons act on
 * that message. The reminder and to-do methods update the server and the local store first, then
 * queue calendar tasks on one worker thread, counting msgcount down until they can post a single
 * completion code to the caller's Handler.
 */
package com.evledex.thinkmail.ui.thread;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evledex.calendar.app.CalendarController;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.net.model.type.MailEvent;
import cn.evledex.calendar.tasks.CalendarRunnable;
import cn.evledex.calendar.tasks.CalendarThreadFactory;
import cn.evledex.calendar.ui.widget.CustomDateTimeView;
import cn.evledex.calendar.ui.widget.DateTimePicker;
import cn.evledex.library.util.PackageUtil;

import com.actionbarsherlock.app.SherlockFragment;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.EvtLogUtil;
import com.evledex.thinkmail.lib.MessageReference;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.Debug;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.httpmail.HttpMailController;
import com.evledex.thinkmail.lib.httpmail.control.BaseRequestControl;
import com.evledex.thinkmail.lib.mail.FetchProfile;
import com.evledex.thinkmail.lib.mail.Flag;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.provider.EmailProvider;
import com.evledex.thinkmail.ui.FolderList;
import com.evledex.thinkmail.ui.slide.SlideMessageListFragment;
import com.evledex.thinkmail.ui.util.RevocationPop;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.suning.SNEmail.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The fragment is its own listener three ways: the bottom bar buttons go to onClick(View),
 * ShowThreadView reports the focused message, its index and scroll changes through
 * OnClickCallBack, and onItemClick has an empty body.
 */
@SuppressLint("NewApi")
public class ShowThreadMsgFragment1 extends SherlockFragment implements
        AdapterView.OnItemClickListener, View.OnClickListener, ShowThreadView.OnClickCallBack {
    public static String TAG = ShowThreadMsgFragment1.class.getSimpleName();

    /**
     * Built in onCreate from the factory for the current account and used for flag changes,
     * deletes, folder sync and capability checks. It stays null when the single-message branch of
     * onCreate runs while getActivity() is null, so the methods that call it must wait until the
     * fragment is attached.
     */
    private IMessagingController mMessagingController;

    /**
     * Created lazily by submitRunnable as a single-thread executor, so calendar tasks run one at a
     * time in the order they were submitted. onDestroy shuts it down, which lets queued tasks
     * finish but refuses new ones.
     */
    private ExecutorService mHttpThreadExecutor = null;

    private Account mAccount;

    /**
     * True only when every loaded message carries FLAGGED. It is recomputed in onCreate and on
     * each content change, and trigleFlageBtn() sends its inverse. Example: with three messages of
     * which one is unflagged it is false, so a toggle sets FLAGGED on the thread.
     */
    private boolean isThreadFlagged = false;

    /**
     * Holds the conversation id as a decimal string, read from the arguments in thread mode and
     * set from the message's root id by the observer in single mode. Every use parses it with
     * Long.valueOf, so a non-numeric value raises NumberFormatException, which the callers catch.
     */
    private String threadId;

    /**
     * Read from the "prefrence" argument in both modes; it supplies the account uuid, folder name,
     * uid, thread id and message id that the loading and flagging code uses.
     */
    private MessageReference messageRefrence;

    private ShowThreadView mShowThreadView;

    private boolean isFirstIn = false;

    /**
     * The message ShowThreadView last reported through onSendItemMsg; reply, forward, delete and
     * move on the bottom bar act on it. It is null until the view reports one.
     */
    private Message msgItem;

    private int indexView;

    /**
     * Filled by doMove and by the move button just before the listener is told to move, so the
     * host can read back the same list through the getter.
     */
    private ArrayList<Message> mToMoveMessagees;

    /**
     * Comes only from the "foldername" argument that newSingMessageInstance sets, so it is null in
     * thread mode. onDelete compares it with the internal outbox name, and setData receives it.
     */
    private String mFolderName;

    ShowThreadFragmentListener mFragmentListener;

    String mSubject;

    LayoutInflater mLayoutInflater;

    /**
     * The messages in display order: the store's thread order reversed. In single mode it has
     * exactly one element, which may be null. The last element is the one passed to setData as the
     * message to show first.
     */
    private Message[] mThreadMesssages;

    /**
     * The content URI that onResume registers mContentObserver on; null URIs are skipped there.
     */
    Uri uri = null;

    public ArrayList<Message> getToMoveMessagees() {
        return mToMoveMessagees;
    }

    public void setToMoveMessagees(ArrayList<Message> toMoveMessagees) {
        this.mToMoveMessagees = toMoveMessagees;
    }

    public void setRefreshFlagListener(RefreshFlagListener listener) {
        this.refreshFlagListener = listener;
    }

    public RefreshFlagListener refreshFlagListener;

    public Account getAccount() {
        return mAccount;
    }

    /**
     * The Handler is created when the fragment is constructed, on the thread that creates it, so
     * onChange runs on that looper. For fragments built on the main thread that lets it touch
     * views directly.
     */
    ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // This outer try swallows every exception, including one from getActivity() returning
            // null after the fragment has detached, so a late notification cannot escape the
            // observer and super.onChange still runs.
            try {
                Message[] msgs = null;
                boolean isAddMessage = false;
                // Thread mode reloads the whole conversation from the store by its numeric id and
                // the reference's folder.
                if (isShowThread) {
                    try {
                        msgs = mAccount
                                .getLocalStore()
                                .getMessagesInThread(
                                        Long.valueOf(threadId).longValue(),
                                        messageRefrence.folderName);
                        // Assume flagged and clear on the first message without FLAGGED; an empty
                        // result leaves it true, but that case leaves the screen just below.
                        isThreadFlagged = true;
                        for (Message msg : msgs) {
                            if (!msg.isSet(Flag.FLAGGED)) {
                                isThreadFlagged = false;
                                break;
                            }
                        }

                        // The old array is compared by length before it is replaced, so only a
                        // change in count (a message added or removed) counts as new content; a
                        // changed message with the same count does not.
                        if (msgs.length != mThreadMesssages.length) {
                            isAddMessage = true;
                        }

                        // The flag button gets the store's order, while mThreadMesssages below
                        // receives the reversed order.
                        mShowThreadView.refreshFlagBtnState(msgs);

                        // Reverses the store order into display order; for example a store result
                        // [A, B, C] becomes [C, B, A], with index 2 - i mapping i = 2 to slot 0.
                        mThreadMesssages = new Message[msgs.length];
                        for (int i = msgs.length - 1; i >= 0; i--) {
                            mThreadMesssages[msgs.length - 1 - i] = msgs[i];
                        }

                        // An empty thread means every message was deleted or moved, so the screen
                        // is closed through the activity's back handling.
                        if (mThreadMesssages.length != 0) {
                            // The view is rebuilt only when the count changed and the reference
                            // folder is exactly "INBOX"; in any other folder the view keeps its
                            // old data and only the flag button is refreshed.
                            if (isAddMessage && messageRefrence.folderName.equals("INBOX")) {
                                mShowThreadView.setData(mAccount,
                                        isShowThread, threadId,
                                        mThreadMesssages,
                                        mThreadMesssages[mThreadMesssages.length - 1],
                                        ShowThreadMsgFragment1.this, mFolderName);
                            }
                        } else {
                            getActivity().onBackPressed();
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (MessagingException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Single mode reloads the one message by uid; if the store no longer has it
                    // the screen is closed.
                    Message msg = null;
                    try {
                        msg = mAccount
                                .getLocalStore()
                                .getFolder(messageRefrence.folderName)
                                .getMessage(messageRefrence.uid);

                        if (msg == null) {
                            getActivity().onBackPressed();
                        } else {
                            // For local messages the conversation root id becomes threadId, the
                            // whole thread is loaded to refresh mThreadMesssages and the count
                            // check, and the flag state is then recomputed from this one message
                            // alone, overriding the thread-wide value.
                            if (msg instanceof LocalStore.LocalMessage) {
                                threadId = String
                                        .valueOf(((LocalStore.HttpMimeMessage) msg)
                                                .getRootId());
                                msgs = mAccount
                                        .getLocalStore()
                                        .getMessagesInThread(
                                                Long.valueOf(threadId)
                                                        .longValue(),
                                                messageRefrence.folderName);
                                isThreadFlagged = true;
                                for (Message temp : msgs) {
                                    if (!temp.isSet(Flag.FLAGGED)) {
                                        isThreadFlagged = false;
                                        break;
                                    }
                                }
                                // As in thread mode, only a count difference marks the content as
                                // changed; in single mode that mark is not used further.
                                if (msgs.length != mThreadMesssages.length) {
                                    isAddMessage = true;
                                }
                                mShowThreadView.refreshFlagBtnState(msgs);
                                mThreadMesssages = new Message[msgs.length];

                                for (int i = msgs.length - 1; i >= 0; i--) {
                                    mThreadMesssages[msgs.length - 1 - i] = msgs[i];
                                }
                                if (msg == null) {
                                    getActivity().onBackPressed();
                                } else {
                                    // The flag button is refreshed again from a one-element array
                                    // holding just this message, so the single message's state is
                                    // what the button finally shows.
                                    msgs = new Message[1];
                                    msgs[0] = msg;
                                    isThreadFlagged = true;
                                    if (!msg.isSet(Flag.FLAGGED)) {
                                        isThreadFlagged = false;
                                    }
                                    mShowThreadView.refreshFlagBtnState(msgs);

                                }

                            }
                        }

                    } catch (MessagingException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
            }

            super.onChange(selfChange);
        }

    };
    /**
     * Read from the "showThread" argument; it chooses between conversation mode and single-message
     * mode in onCreate, the observer, onCreateView and trigleFlageBtn().
     */
    private boolean isShowThread;
    /**
     * Two reused buffers for getLocationOnScreen in onScrollChangedBack, so no arrays are
     * allocated per scroll event; location holds the in-content button row and location2 the
     * floating bar.
     */
    int[] location = new int[2];
    int[] location2 = new int[2];

    /**
     * Builds the conversation-mode fragment. The argument keys here ("showThread", "threadId",
     * "prefrence") must match the ones onCreate reads; no "foldername" is set, so mFolderName
     * stays null in this mode.
     */
    public static ShowThreadMsgFragment1 newThreadInstance(
            String threadId, MessageReference messageRefence,
            int currentThreadPage) {
        ShowThreadMsgFragment1 fragment = new ShowThreadMsgFragment1();
        Bundle args = new Bundle();
        args.putBoolean("showThread", true);
        args.putString("threadId", threadId);
        args.putParcelable("prefrence", messageRefence);
        args.putInt("currentThreadPage", currentThreadPage);
        fragment.setArguments(args);
        Log.i(TAG, fragment.toString());
        return fragment;
    }

    /**
     * Builds the single-message fragment; filterFolder is stored under "foldername" and becomes
     * mFolderName, and no thread id is stored, so the observer later derives one from the message.
     */
    public static ShowThreadMsgFragment1 newSingMessageInstance(
            MessageReference messageRefence, String filterFolder) {
        ShowThreadMsgFragment1 fragment = new ShowThreadMsgFragment1();
        Bundle args = new Bundle();
        args.putBoolean("showThread", false);
        args.putString("foldername", filterFolder);
        args.putParcelable("prefrence", messageRefence);
        fragment.setArguments(args);
        Log.i(TAG, fragment.toString());
        return fragment;
    }

    ArrayList<MessageReference> messageRefrences;

    /**
     * Countdown of calendar callbacks still pending, shared by doSetReminder, doSetTodo and
     * doCancelTodo. Each batch sets it to its own size and every callback decrements it, floored
     * at zero; the callback that brings it to zero posts the completion code. A batch started
     * before another finishes resets the count for both.
     */
    private int msgcount;

    private TextView deleteBtn;
    private TextView moveBtn;
    private TextView moreBtn;
    private TextView replyBtn;
    private TextView transponBtn;
    private Context mContext;
    /**
     * The floating bottom action bar; isGoneButtonAll and onScrollChangedBack decide whether it
     * shows.
     */
    public LinearLayout buttonAll;

    /**
     * doMove and the move button call this listener without a null check, so it must be set before
     * either can run.
     */
    public void setShowThreadFragmentListener(
            ShowThreadFragmentListener showThreadFragmentListener) {
        this.mFragmentListener = showThreadFragmentListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Wraps the inflater's context in the configured message-view theme and asks it for the
        // inflater service, so the layout's theme attributes resolve against that theme and not
        // the activity's. "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        mLayoutInflater = ((LayoutInflater) new ContextThemeWrapper(
                inflater.getContext(),
                ThinkMailSDKManager.getThinkMailThemeResourceId(ThinkMailSDKManager
                        .getThinkMailMessageViewTheme())).getSystemService("layout_inflater"));

        View rootView = mLayoutInflater.inflate(
                R.layout.show_thread_1, container, false);
        // The Runnable posted in onCreate reads mShowThreadView, so it relies on this method
        // having run before the main looper processes that post.
        initView(rootView);

        // Quick reply is offered only for conversations; a single message hides the input row.
        if (!isShowThread && null != replayView) {

            replayView.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The context is captured before super.onCreate and before any loading, so later code has
        // it even though onCreate itself uses getActivity().
        mContext = getActivity();
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        isFirstIn = true;
        // The mode flag must be read first, because each branch below reads different argument
        // keys.
        isShowThread = args.getBoolean("showThread");
        mFolderName = args.getString("foldername");

        Message msg = null;
        if (isShowThread) {
            threadId = args.getString("threadId");

            messageRefrence = args.getParcelable("prefrence");
            // Builds account/<uuid>/thread/<id> under the provider URI; the line after the
            // branches replaces it.
            uri = Uri.withAppendedPath(
                    EmailProvider.CONTENT_URI,
                    "account/" + messageRefrence.accountUuid + "/thread/"
                            + threadId);

            mAccount = Preferences.getPreferences(getActivity()).getAccount(
                    messageRefrence.accountUuid);
            mMessagingController = IMessagingControllerFactory
                    .create(mAccount,
                            ThinkMailSDKManager.instance.getApplication());
            try {
                // Loads the conversation in store order; the loop below reverses it into display
                // order, with the same index arithmetic as the observer.
                Message[] allmsgs = mAccount
                        .getLocalStore()
                        .getMessagesInThread(Long.valueOf(threadId).longValue(),
                                messageRefrence.folderName);
                this.mThreadMesssages = new Message[allmsgs.length];
                isThreadFlagged = true;
                for (int i = allmsgs.length - 1; i >= 0; i--) {
                    this.mThreadMesssages[allmsgs.length - 1 - i] = allmsgs[i];
                }
                isThreadFlagged = true;
                for (Message msg1 : mThreadMesssages) {
                    if (!msg1.isSet(Flag.FLAGGED)) {
                        isThreadFlagged = false;
                        break;
                    }
                }

                // The subject comes from the first displayed message, which is the last one the
                // store returned; an empty thread uses a string resource instead.
                if (mThreadMesssages == null || mThreadMesssages.length == 0) {
                    mSubject = getString(com.evledex.thinkmail.R.string.abbrev_bytes);
                } else {
                    mSubject = mThreadMesssages[0].getSubject();
                }

            } catch (NumberFormatException e1) {
                e1.printStackTrace();
            } catch (MessagingException e1) {
                e1.printStackTrace();
            }
        } else {
            messageRefrence = args.getParcelable("prefrence");
            // Without an attached activity nothing is loaded: mAccount, mMessagingController and
            // mThreadMesssages stay null, and the posted setData call below is skipped because the
            // array is null.
            if (getActivity() != null) {
                mAccount = Preferences.getPreferences(getActivity())
                        .getAccount(messageRefrence.accountUuid);
                uri = Uri.withAppendedPath(EmailProvider.CONTENT_URI,
                        "account/" + messageRefrence.accountUuid + "/messages");
                mMessagingController = IMessagingControllerFactory.create(
                        mAccount, ThinkMailSDKManager.instance.getApplication());

                try {
                    msg = null;

                    // The folder is opened read-write, the message is fetched with its ENVELOPE so
                    // headers such as subject and flags are loaded, and the finally block closes
                    // the folder even when the fetch throws.
                    if (messageRefrence.folderName != null) {
                        LocalStore.LocalFolder tempFoder = mAccount
                                .getLocalStore().getFolder(
                                        messageRefrence.folderName);
                        tempFoder.open(Folder.OpenMode.READ_WRITE);
                        try {
                            msg = tempFoder
                                    .getMessage(messageRefrence.uid);

                            FetchProfile fp = new FetchProfile();
                            fp.add(FetchProfile.Item.ENVELOPE);
                            tempFoder.fetch(new Message[]{msg}, fp, null);
                        } finally {
                            tempFoder.close();
                        }
                    } else {
                        // With no folder name the screen is closed and a short info toast is
                        // shown; execution still continues below with msg null.
                        getActivity().onBackPressed();
                        UICommon.showToast("暂不支持", TipType.info, 0,0);
                    }
                    // Single mode always yields a one-element array, possibly holding null, which
                    // the null check in the flag loop below tolerates.
                    mThreadMesssages = new Message[1];
                    mThreadMesssages[0] = msg;
                    isThreadFlagged = true;
                    EvtLogUtil.writeLogToFile(
                            "[ShowThreadMsgFragment1]onCreate", "",
                            "msg:" + msg);
                    for (Message cmsg : mThreadMesssages) {
                        if (cmsg != null && !cmsg.isSet(Flag.FLAGGED)) {
                            isThreadFlagged = false;
                            break;
                        }
                    }
                } catch (MessagingException me) {
                    Log.e(TAG, "Failed to load message " + messageRefrence.uid, me);
                }

            }
        }
        // Whichever branch ran, the observed URI ends up as the account's messages URI, so the
        // observer is notified for message changes anywhere in that account, not only in this
        // conversation.
        uri = Uri.withAppendedPath(EmailProvider.CONTENT_URI, "account/"
                + messageRefrence.accountUuid + "/messages");

        try {
            if (isFirstIn) {
                isFirstIn = false;
            }

            // Posting defers setData until the main looper gets to it, after the view has been
            // created; the last element is passed as the message to show first.
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (mThreadMesssages != null && mThreadMesssages.length != 0) {
                        mShowThreadView.setData(mAccount,
                                isShowThread, threadId,
                                mThreadMesssages,
                                mThreadMesssages[mThreadMesssages.length - 1],
                                ShowThreadMsgFragment1.this, mFolderName);
                    }

                }
            });

        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is exact-match only: passing false for descendants means notifications on
        // child URIs of this one are not delivered.
        if (null != uri) {
            getActivity().getContentResolver().registerContentObserver(uri,
                    false, mContentObserver);
        }
    }

    @Override
    public void onPause() {
        // Paired with the registration in onResume, so no reloads run while the fragment is
        // paused.
        getActivity().getContentResolver().unregisterContentObserver(
                mContentObserver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // shutdown lets already queued calendar tasks finish, so their callbacks can still arrive
        // after the fragment is destroyed.
        if (mHttpThreadExecutor != null) {
            mHttpThreadExecutor.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Checks if all selected messages can be copied or moved.
     *
     * @param messages Messages to inspect.
     * @param operation The type of operation to perform ("move" or "copy").
     * @return {@code true} if the all of the messages can be copied or moved,
     *         {@code false} otherwise.
     */
    private boolean checkCopyOrMovePossible(final List<Message> messages,
                                            final SlideMessageListFragment.FolderOperation operation) {
        // An empty selection cannot be moved or copied.
        if (messages.size() == 0) {
            return false;
        }

        // The checks below assume all of the messages belong to the same
        // account.
        boolean first = true;

        // The account-level capability is checked once, using the first message's account; then
        // each message is checked on its own, and the first one that fails shows a long warning
        // toast and ends the check with false.
        for (final Message message : messages) {
            if (first) {
                first = false;
                final Account account = message.getFolder().getAccount();
                if (operation == SlideMessageListFragment.FolderOperation.MOVE) {
                    if (!mMessagingController.isMoveCapable(account)) {
                        return false;
                    }
                } else if (operation == SlideMessageListFragment.FolderOperation.COPY) {
                    if (!mMessagingController.isCopyCapable(account)) {
                        return false;
                    }
                }
            }

            if (operation == SlideMessageListFragment.FolderOperation.MOVE) {
                if (!mMessagingController.isMoveCapable(message)) {
                    UICommon.showLongToast(TipType.warn,getActivity().getString(
                            R.string.move_copy_cannot_copy_unsynced_message), 0);
                    return false;
                }
            } else if (operation == SlideMessageListFragment.FolderOperation.COPY) {
                if (!mMessagingController.isCopyCapable(message)) {
                    UICommon.showLongToast(TipType.warn,getActivity().getString(
                            R.string.move_copy_cannot_copy_unsynced_message), 0);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns the live array, not a copy, so callers see whatever the observer stored last; it is
     * null when onCreate loaded nothing.
     */
    public Message[] getAllMessage() {
        Message[] mChecked = null;
        try {
            mChecked = this.mThreadMesssages;
        } catch (Exception e) {
        }
        return mChecked;
    }

    /**
     * Uses the given EditText's own window token, so it works even when focus has moved elsewhere.
     */
    private void closeInputMethod(EditText compose) {
        InputMethodManager manager = (InputMethodManager) compose.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(compose.getWindowToken(), 0);
    }

    LinearLayout replayView;

    // 隐藏、显示
    public void isGoneButtonAll(boolean b) {
        // true makes the bar INVISIBLE, which keeps its layout space; false makes it VISIBLE,
        // except that device models whose name contains "M3" or "MX3" keep it invisible.
        if (b) {
            buttonAll.setVisibility(View.INVISIBLE);
        } else {

            buttonAll.setVisibility(View.VISIBLE);
            if (Build.MODEL.indexOf("M3") != -1
                    || Build.MODEL.indexOf("MX3") != -1) {
                buttonAll.setVisibility(View.INVISIBLE);
            }
        }

    }

    private EditText mInputEditText;
    private TextView mSendBtn;

    /**
     * Every bottom button routes to this fragment's onClick, while the send button uses
     * mOnClickListener. Any scroll of the conversation hides the soft keyboard.
     */
    private void initView(View v) {

        buttonAll = (LinearLayout) v.findViewById(R.id.meun_id);
        deleteBtn = (TextView) v.findViewById(R.id.delete_btn);
        deleteBtn.setOnClickListener(this);
        moveBtn = (TextView) v.findViewById(R.id.move_btn);
        moveBtn.setOnClickListener(this);
        moreBtn = (TextView) v.findViewById(R.id.more_btn);
        moreBtn.setOnClickListener(this);
        replyBtn = (TextView) v.findViewById(R.id.reply_btn);
        replyBtn.setOnClickListener(this);
        transponBtn = (TextView) v.findViewById(R.id.transpon_btn);
        transponBtn.setOnClickListener(this);

        replayView = (LinearLayout) v.findViewById(R.id.replayView);

        mInputEditText = (EditText) v.findViewById(R.id.inputEditText);
        mInputEditText.addTextChangedListener(mInputTextWatcher);
        mSendBtn = (TextView) v.findViewById(R.id.sendBtn);
        mShowThreadView = (ShowThreadView) v.findViewById(R.id.scrollView);
        mShowThreadView
                .setOnScrollChangedListener(new ShowThreadView.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        closeInputMethod();
                    }
                });
        mShowThreadView.setShowThreadMsgFragment(this);
        mShowThreadView.setCallBackListener(this);
        mSendBtn.setOnClickListener(mOnClickListener);

    }

    /**
     * Uses the activity's currently focused view; if nothing has focus that call throws, and the
     * catch swallows it so scrolling never fails here.
     */
    private void closeInputMethod() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                    .getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    public void setInputHint(String string) {
        mInputEditText.setHint(string);
    }

    /**
     * Only the send button is handled. The text is read and handed to ShowThreadView before the
     * field is cleared, then focus is dropped and the keyboard hidden through the field's own
     * token.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sendBtn:
                    // Records an analytics event for each quick reply before sending it.
                    MobclickAgent.onEvent(getActivity(), "UM_E_QuickReply");
                    mShowThreadView.sendQuickReply(mInputEditText.getText()
                            .toString());
                    mInputEditText.getEditableText().clear();
                    mInputEditText.clearComposingText();
                    mInputEditText.clearFocus();
                    closeInputMethod(mInputEditText);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Keeps the send button enabled only while the input has something other than whitespace; for
     * example "   " trims to empty and disables it.
     */
    TextWatcher mInputTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

        }

        @Override
        public void afterTextChanged(Editable arg0) {
            String inputString = mInputEditText.getText().toString();
            if (TextUtils.isEmpty(inputString)
                    || TextUtils.isEmpty(inputString.trim())) {
                mSendBtn.setEnabled(false);
            } else {
                mSendBtn.setEnabled(true);
            }
        }
    };



    /**
     * Created when the fragment is constructed, so posts from onCreate run on that thread's
     * looper.
     */
    Handler mHandler = new Handler();

    private ShowThreadView findViewById(int showthreadmessageview) {
        return null;
    }

    /**
     * Moves every loaded message. The first message's folder and account are taken as the source,
     * so all messages are assumed to share them; the list is stored through setToMoveMessagees and
     * the listener performs the move.
     */
    public void doMove() {
        Message[] messages = this.getAllMessage();
        if (messages != null && messages.length > 0) {
            ArrayList<Message> msglist = new ArrayList<Message>();
            if (messages != null) {
                for (int i = 0; i < messages.length; i++) {
                    msglist.add(messages[i]);
                }
            }
            setToMoveMessagees(msglist);
            com.evledex.thinkmail.lib.mail.Folder modifyfolder = messages[0]
                    .getFolder();
            Account account = messages[0].getFolder().getAccount();

            Bundle bundle = new Bundle();
            bundle.putInt("action", FolderList.ACTION_CHOOSE_FOLDER);
            bundle.putSerializable("folder", modifyfolder);
            bundle.putSerializable("account", account);
            mFragmentListener.onMoveMessage(account, modifyfolder, msglist);
        }
    }

    /**
     * Deletes every loaded message; with more than one, onDelete removes them as threads.
     */
    public void doDelete() {
        Message[] messages = this.getAllMessage();
        if (messages != null && messages.length > 0) {
            ArrayList<Message> msglist = new ArrayList<Message>();
            if (messages != null) {
                for (int i = 0; i < messages.length; i++) {
                    msglist.add(messages[i]);
                }
            }
            EvtLogUtil.writeLogToFile("ShowThreadMsgFragment1.doDelete",
                    "onDelete", "");
            this.onDelete(msglist);
        }
    }

    /**
     * The caller's Handler from the latest doSetReminder or doSetTodo; the undo popup started from
     * refreshHandler posts code 200 to it once its action finishes.
     */
    private Handler updateHandler;

    /**
     * reminderstatus 0 removes the reminder right away for each loaded message; 1 opens a date and
     * time picker and schedules the reminder on confirm; any other value does nothing. The
     * messages array must be non-null, because its length seeds msgcount before anything else.
     */
    public void doSetReminder(final Handler updateHandler,
                              final int reminderstatus) {
        final Message[] messages = this.getAllMessage();
        msgcount = messages.length;
        this.updateHandler = updateHandler;
        final CalendarSDK instance = CalendarSDK.getInstance(getActivity());
        // Each success stores the new reminder status for that one message id locally, ignoring
        // store errors. Success and failure both count down, and the callback that reaches zero
        // decides the code: 300 if it succeeded, 301 if it failed. Example: three messages whose
        // last callback fails give 301 even if two succeeded.
        final CalendarController.IUpdateMailEventCallback updateMailEventCallback = new CalendarController.IUpdateMailEventCallback() {

            @Override
            public void onSuccess(MailEvent mailEvent) {
                try {
                    LocalStore localstore = mAccount.getLocalStore();
                    ArrayList<String> msglist = new ArrayList<String>();
                    msglist.add(mailEvent.getMid());
                    localstore.updateMessageReminderStatus(msglist, reminderstatus);
                } catch (Exception e) {
                }

                if (msgcount > 0) {
                    msgcount--;
                }
                if (msgcount == 0) {
                    updateHandler.sendEmptyMessage(300);
                }
            }

            @Override
            public void onFail(String arg0, String arg1) {
                if (msgcount > 0) {
                    msgcount--;
                }
                if (msgcount == 0) {
                    updateHandler.sendEmptyMessage(301);
                }
            }
        };
        final Calendar selectedCal = Calendar.getInstance();
        // Runs when the picker's OK is pressed. Calendar events are queued only when reminders are
        // switched on for the account's address; otherwise nothing happens and no completion code
        // is posted.
        DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (messages != null && messages.length > 0) {
                    ArrayList<String> msglist = new ArrayList<String>();
                    for (int i = 0; i < messages.length; i++) {
                        msglist.add(messages[i].getUid());
                    }
                    if(LibCommon.isOpenReminder(mAccount.getEmail())){

                    for (int i = 0; i < messages.length; i++) {
                        final Message message = messages[i];
                        final CalendarRunnable runnable = new CalendarRunnable() {

                            @Override
                            public void runImpl() {
                                // Read when the task runs, not when it is created, so it picks up
                                // the time chosen in the dialog through selectedCal, to the minute.
                                long starttime = selectedCal.getTimeInMillis() / 60000 * 60000;
                                // Example of the minute rounding: 1,000,059,999 ms divided by
                                // 60000 is 16667 in integer arithmetic, times 60000 gives
                                // 1,000,020,000, dropping the 39,999 ms past the minute.
                                instance.updateMailEvent(message.getUid(),
                                        message.getSubject(), starttime, true,
                                        false, true, updateMailEventCallback);
                            }
                        };
                        submitRunnable(runnable);
                    }
                }
                }
            }
        };
        // Case 1 is last, so its missing break does not fall through into anything.
        switch (reminderstatus) {
            case 0:
                if (messages != null && messages.length > 0) {
                    for (int i = 0; i < messages.length; i++) {
                        final Message message = messages[i];
                        final CalendarRunnable runnable = new CalendarRunnable() {

                            @Override
                            public void runImpl() {
                                // Removing a reminder uses the current time and false flags, with
                                // the same callback and countdown as setting one.
                                long starttime = System.currentTimeMillis();
                                instance.updateMailEvent(message.getUid(),
                                        message.getSubject(), starttime, false,
                                        false, false, updateMailEventCallback);
                            }
                        };
                        submitRunnable(runnable);
                    }
                }
                break;
            case 1:
                showDateDialog(getActivity(), "选择提醒时间", selectedCal, l, true, true);
        }
    }

    /**
     * The executor is created on first use, so fragments that never touch the calendar never start
     * a thread.
     */
    private void submitRunnable(Runnable r) {
        if (null == mHttpThreadExecutor) {
            mHttpThreadExecutor = Executors
                    .newSingleThreadExecutor(new CalendarThreadFactory());
        }
        mHttpThreadExecutor.submit(r);
    }

    /**
     * Builds a bottom-aligned, screen-wide dialog around the calendar library's date and time
     * view. Its buttons and picker are looked up by resource name through PackageUtil, and the
     * view and the picker are both set up with the same Calendar instance c.
     */
    private void showDateDialog(final Context context, final String title, final Calendar c, final
    DialogInterface.OnClickListener l, boolean isDatePickerVisible, boolean isTimePickerVisible) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside dismisses the dialog without calling the listener.
        dialog.setCanceledOnTouchOutside(true);

        final CustomDateTimeView contentView = new CustomDateTimeView(context);
        contentView.setCalendar(c);
        contentView.setTitle(title);

        Button btn = (Button) contentView.findViewById(PackageUtil.getIdentifierId(context,
                "cx_btn_ok"));
        Button btnCancel = (Button) contentView.findViewById(PackageUtil.getIdentifierId(context,
                "cx_btn_cancel_task"));
        Button btnClearStatus = (Button) contentView.findViewById(PackageUtil.getIdentifierId(context,
                "cx_cancel_mark_complete"));

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener runs before the dialog is cancelled, so it still gets a live dialog
                // reference.
                l.onClick(dialog, Dialog.BUTTON_POSITIVE);

                dialog.cancel();

            }
        });
        final DateTimePicker dtpPicker = (DateTimePicker) contentView.findViewById(PackageUtil.getIdentifierId(context, "cx_dateTimePicker"));
        dtpPicker.setup(c);
        dtpPicker.showDatePicker(isDatePickerVisible);
        dtpPicker.showTimePicker(isTimePickerVisible);
        dtpPicker.showYearAlone(true);
        // On each date change the title is reset and the new date is forwarded to the content
        // view.
        dtpPicker.setOnDateChangedListener(new DateTimePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(Calendar c) {
                contentView.setTitle(title);
                contentView.onDateChanged(c);
            }
        });

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.addContentView(contentView, layoutParams);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);

        // A ColorDrawable with no color is transparent, so only the content view's own background
        // shows behind the picker.
        window.setBackgroundDrawable(new ColorDrawable());

        WindowManager.LayoutParams lp = window.getAttributes();
        int sw = PackageUtil.getScreenWidth(context);
        // The width is set in pixels to the full screen width, overriding the dialog's default
        // width.
        lp.width = sw;
        window.setAttributes(lp);

        dialog.show();
    }

    /**
     * Kept for the undo popup: refreshHandler wraps this map in a list when code 900 arrives.
     */
    private HashMap<String, String> hashmap;

    public void doSetTodo(final Handler updateHandler, int todostatus,
                          HashMap<String, String> hashmap, final Message[] messages) {
        this.hashmap = hashmap;
        this.updateHandler = updateHandler;

        if (messages != null && messages.length > 0) {
            final ArrayList<String> msglist = new ArrayList<String>();
            for (int i = 0; i < messages.length; i++) {
                msglist.add(messages[i].getUid());
            }

            // Due time is exactly one day from now: 24 * 60 * 60 * 1000 = 86,400,000 ms. The long
            // literal makes the product long before it is added.
            final long starttime = System.currentTimeMillis() + 24 * 60 * 60 * 1000l;
            switch (todostatus) {
                case 1:

                    HttpMailController.getInstance(
                            ThinkMailSDKManager.instance.getApplication()).setTaskMessages(getActivity(), mAccount,
                            new Observer() {

                                @Override
                                public void update(Observable observable, Object data) {

                                    // The server result arrives through this Observer; its success
                                    // flag decides between updating local state and showing a
                                    // failure toast.
                                    final BaseRequestControl.Result result = (BaseRequestControl.Result) data;
                                    try {

                                        // On success: local to-do status 1, the undo popup through
                                        // refreshHandler code 900 when reminders are on, code 100
                                        // to the caller, then one calendar event per message due
                                        // at starttime.
                                        if (result.isSuc()) {
                                            try {
                                                LocalStore localstore = mAccount.getLocalStore();
                                                localstore.updateMessageTodoStatus(msglist, 1);
                                            } catch (Exception e) {
                                            }
                                            if (LibCommon.isOpenReminder(mAccount.getEmail()))
                                                refreshHandler.sendEmptyMessage(900);
                                            updateHandler.sendEmptyMessage(100);
                                            // The countdown is set before any task is queued, so
                                            // no callback can see a stale total.
                                            msgcount = msglist.size();
                                            if (LibCommon
                                                    .isOpenReminder(mAccount
                                                            .getEmail())) {
                                                // Each message's uid and subject are copied into
                                                // finals so each queued task and callback works on
                                                // its own message.
                                                for (Message msg : messages) {
                                                    final String mid = msg.getUid();
                                                    final String title = msg
                                                            .getSubject();
                                                    final CalendarSDK instance = CalendarSDK
                                                            .getInstance(getActivity());
                                                    final CalendarController.IAddMailEventCallback addMailEventCallback = new CalendarController.IAddMailEventCallback() {

                                                        @Override
                                                        public void onSuccess(MailEvent arg0) {
                                                            try {
                                                                LocalStore localstore = mAccount
                                                                        .getLocalStore();
                                                                ArrayList<String> msglist = new ArrayList<String>();
                                                                msglist.add(mid);
                                                                localstore
                                                                        .updateMessageReminderStatus(
                                                                                msglist,
                                                                                1);
                                                            } catch (Exception e) {
                                                            }

                                                            // Each success also records reminder status 1 for
                                                            // its message; the callback that reaches zero posts
                                                            // 212 on success or 213 on failure.
                                                            if (msgcount > 0) {
                                                                msgcount--;
                                                            }
                                                            if (msgcount == 0) {
                                                                updateHandler
                                                                        .sendEmptyMessage(212);
                                                            }
                                                        }

                                                        @Override
                                                        public void onFail(String arg0,
                                                                           String arg1) {
                                                            if (msgcount > 0) {
                                                                msgcount--;
                                                            }
                                                            if (msgcount == 0) {
                                                                updateHandler
                                                                        .sendEmptyMessage(213);
                                                            }
                                                        }
                                                    };
                                                    final CalendarRunnable runnable = new CalendarRunnable() {

                                                        @Override
                                                        public void runImpl() {
                                                            instance.addMailEvent(
                                                                    mid,
                                                                    title,
                                                                    starttime,
                                                                    false, false,
                                                                    false,
                                                                    addMailEventCallback);
                                                        }
                                                    };
                                                    submitRunnable(runnable);
                                                }
                                            }
                                        } else {
                                            // A failed server call only shows a short toast; the
                                            // caller's Handler gets no code.
                                            UICommon.showShortToast(TipType.info, getString(R.string.set_todo_fail), 0);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, "taskFlag", 1, starttime, msglist);

                    break;
                // Done: local to-do status 2, code 101 at once, then the calendar event for each
                // uid is deleted; a success resets that message's reminder status to 0, and the
                // final callback posts 210 or 211. A failed server call shows no toast on this
                // path.
                case 2://设置已办
                    HttpMailController.getInstance(ThinkMailSDKManager.instance.getApplication()).setTaskMessages(
                            getActivity(), mAccount, new Observer() {

                                @Override
                                public void update(Observable observable, Object data) {

                                    final BaseRequestControl.Result result = (BaseRequestControl.Result) data;
                                    try {
                                        if (result.isSuc()) {
                                            try {
                                                LocalStore localstore = mAccount
                                                        .getLocalStore();
                                                localstore
                                                        .updateMessageTodoStatus(
                                                                msglist,
                                                                2);
                                            } catch (Exception e) {
                                            }
                                            updateHandler.sendEmptyMessage(101);
                                            msgcount = msglist.size();
                                            if (LibCommon
                                                    .isOpenReminder(mAccount
                                                            .getEmail())) {
                                                for (String msg : msglist) {
                                                    final String mid = msg;
                                                    final CalendarSDK instance = CalendarSDK
                                                            .getInstance(getActivity());
                                                    final CalendarController.IDelMailEventCallback delMailEventCallback = new CalendarController.IDelMailEventCallback() {

                                                        @Override
                                                        public void onSuccess() {
                                                            try {
                                                                LocalStore localstore = mAccount
                                                                        .getLocalStore();
                                                                ArrayList<String> msglist = new ArrayList<String>();
                                                                msglist.add(mid);
                                                                localstore
                                                                        .updateMessageReminderStatus(
                                                                                msglist,
                                                                                0);
                                                            } catch (Exception e) {
                                                            }

                                                            if (msgcount > 0) {
                                                                msgcount--;
                                                            }
                                                            if (msgcount == 0) {
                                                                updateHandler
                                                                        .sendEmptyMessage(210);
                                                            }
                                                        }

                                                        @Override
                                                        public void onFail(String arg0,
                                                                           String arg1) {
                                                            if (msgcount > 0) {
                                                                msgcount--;
                                                            }
                                                            if (msgcount == 0) {
                                                                updateHandler
                                                                        .sendEmptyMessage(211);
                                                            }
                                                        }
                                                    };
                                                    final CalendarRunnable runnable = new CalendarRunnable() {

                                                        @Override
                                                        public void runImpl() {
                                                            instance.delMailEvent(
                                                                    mid,
                                                                    delMailEventCallback);
                                                        }
                                                    };
                                                    submitRunnable(runnable);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, "taskFlag", 2, starttime, msglist);
                    break;
                // Same server status 1 and calendar events as case 1, but with no undo popup and
                // no immediate code; the final callback posts 214 on success or 213 on failure.
                case 3:
                    HttpMailController
                            .getInstance(
                                    ThinkMailSDKManager.instance.getApplication())
                            .setTaskMessages(getActivity(), mAccount, new Observer() {

                                        @Override
                                        public void update(Observable observable,
                                                           Object data) {

                                            final BaseRequestControl.Result result = (BaseRequestControl.Result) data;
                                            try {
                                                if (result.isSuc()) {
                                                    try {
                                                        LocalStore localstore = mAccount
                                                                .getLocalStore();
                                                        localstore
                                                                .updateMessageTodoStatus(
                                                                        msglist,
                                                                        1);
                                                    } catch (Exception e) {
                                                    }
                                                    msgcount = msglist.size();
                                                    if (LibCommon
                                                            .isOpenReminder(mAccount
                                                                    .getEmail())) {

                                                        for (Message msg : messages) {
                                                            final String mid = msg.getUid();
                                                            final String title = msg
                                                                    .getSubject();
                                                            final CalendarSDK instance = CalendarSDK
                                                                    .getInstance(getActivity());
                                                            final CalendarController.IAddMailEventCallback addMailEventCallback = new CalendarController.IAddMailEventCallback() {

                                                                @Override
                                                                public void onSuccess(
                                                                        MailEvent arg0) {
                                                                    try {
                                                                        LocalStore localstore = mAccount
                                                                                .getLocalStore();
                                                                        ArrayList<String> msglist = new ArrayList<String>();
                                                                        msglist.add(mid);
                                                                        localstore
                                                                                .updateMessageReminderStatus(
                                                                                        msglist,
                                                                                        1);
                                                                    } catch (Exception e) {
                                                                    }
                                                                    if (msgcount > 0) {
                                                                        msgcount--;
                                                                    }
                                                                    if (msgcount == 0) {
                                                                        updateHandler
                                                                                .sendEmptyMessage(214);
                                                                    }
                                                                }

                                                                @Override
                                                                public void onFail(
                                                                        String arg0,
                                                                        String arg1) {
                                                                    if (msgcount > 0) {
                                                                        msgcount--;
                                                                    }
                                                                    if (msgcount == 0) {
                                                                        updateHandler
                                                                                .sendEmptyMessage(213);
                                                                    }
                                                                }
                                                            };
                                                            final CalendarRunnable runnable = new CalendarRunnable() {

                                                                @Override
                                                                public void runImpl() {
                                                                    instance.addMailEvent(
                                                                            mid,
                                                                            title,
                                                                            starttime,
                                                                            false,
                                                                            false,
                                                                            false,
                                                                            addMailEventCallback);
                                                                }
                                                            };
                                                            submitRunnable(runnable);
                                                        }
                                                    }
                                                } else {
                                                    UICommon.showShortToast(TipType.info, getString(R.string.set_todo_fail), 0);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, "taskFlag",
                                    1, starttime,
                                    msglist);

                    break;
            }
        }
    }

    /**
     * Clears the to-do mark for all loaded messages with server status 0 and the current time. On
     * success it stores status 0, posts 500, and deletes each calendar event when reminders are
     * on, ending with 210 or 211. Failures and exceptions are silent here.
     */
    public void doCancelTodo(final Handler updateHandler) {
        Message[] messages = this.getAllMessage();
        if (messages != null && messages.length > 0) {
            final ArrayList<String> msglist = new ArrayList<String>();
            for (int i = 0; i < messages.length; i++) {
                msglist.add(messages[i].getUid());
            }
            HttpMailController.getInstance(ThinkMailSDKManager.instance.getApplication()).setTaskMessages(getActivity(), mAccount,
                    new Observer() {

                        @Override
                        public void update(Observable observable, Object data) {

                            final BaseRequestControl.Result result = (BaseRequestControl.Result) data;
                            try {
                                if (result.isSuc()) {
                                    try {
                                        LocalStore localstore = mAccount
                                                .getLocalStore();
                                        localstore.updateMessageTodoStatus(msglist,
                                                0);
                                    } catch (Exception e) {
                                    }
                                    updateHandler.sendEmptyMessage(500);
                                    msgcount = msglist.size();
                                    if (LibCommon.isOpenReminder(mAccount.getEmail())) {
                                        for (String msg : msglist) {
                                            final String mid = msg;
                                            final CalendarSDK instance = CalendarSDK
                                                    .getInstance(getActivity());
                                            final CalendarController.IDelMailEventCallback delMailEventCallback = new CalendarController.IDelMailEventCallback() {

                                                @Override
                                                public void onSuccess() {
                                                    try {
                                                        LocalStore localstore = mAccount
                                                                .getLocalStore();
                                                        ArrayList<String> msglist = new ArrayList<String>();
                                                        msglist.add(mid);
                                                        localstore
                                                                .updateMessageReminderStatus(
                                                                        msglist,
                                                                        0);
                                                    } catch (Exception e) {
                                                    }

                                                    if (msgcount > 0) {
                                                        msgcount--;
                                                    }
                                                    if (msgcount == 0) {
                                                        updateHandler
                                                                .sendEmptyMessage(210);
                                                    }
                                                }

                                                @Override
                                                public void onFail(String arg0,
                                                                   String arg1) {
                                                    if (msgcount > 0) {
                                                        msgcount--;
                                                    }
                                                    if (msgcount == 0) {
                                                        updateHandler
                                                                .sendEmptyMessage(211);
                                                    }
                                                }
                                            };
                                            final CalendarRunnable runnable = new CalendarRunnable() {

                                                @Override
                                                public void runImpl() {
                                                    instance.delMailEvent(mid,
                                                            delMailEventCallback);
                                                }
                                            };
                                            submitRunnable(runnable);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }

                        }
                    }, "taskFlag", 0, System.currentTimeMillis(), msglist);
        }
    }

    /**
     * The id is parsed as a decimal long; a non-numeric id, like any controller error, is
     * swallowed and nothing changes.
     */
    public void trigleFlageBtn(Account account, String id, boolean falg) {
        try {
            mMessagingController.setFlag(account,
                    Collections.singletonList(Long.valueOf(id)), Flag.FLAGGED,
                    falg);
        } catch (Exception e) {
        }
    }

    /**
     * Toggles the flag: thread mode flags every message in the thread named by the reference's
     * threadId (not the threadId field) after looking the account up again, and single mode flags
     * the reference's messageId. The value sent is always the inverse of isThreadFlagged.
     */
    public void trigleFlageBtn() {
        try {
            if (isShowThread) {


                Account acount = Preferences
                        .getPreferences(getActivity()).getAccount(
                                messageRefrence.accountUuid);
                mMessagingController.setFlagForThreads(acount,
                        Collections.singletonList(Long.valueOf(messageRefrence.threadId)),
                        Flag.FLAGGED, isThreadFlagged ? false : true);
            } else {
                long messageid = Long.valueOf(messageRefrence.messageId);

                try {
                    mMessagingController.setFlag(mAccount,
                            Collections.singletonList(Long.valueOf(messageid)), Flag.FLAGGED,
                            isThreadFlagged ? false : true);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Sets FLAGGED on one message to the value given instead of toggling; errors are swallowed.
     */
    public void trigleFlageBtn(long messageid, boolean isThreadFlagged) {
        try {

            mMessagingController.setFlag(mAccount,
                    Collections.singletonList(Long.valueOf(messageid)), Flag.FLAGGED,
                    isThreadFlagged);
        } catch (Exception e) {
        }

    }

    /**
     * Toggles SEEN on one message based on its current in-memory flag; an id that cannot be parsed
     * is swallowed.
     */
    public void singleSeenBtn(Message msg) {
        try {
            long messageid = Long.valueOf(msg.getId());
            mMessagingController.setFlag(mAccount,
                    Collections.singletonList(Long.valueOf(messageid)), Flag.SEEN,
                    !msg.isSet(Flag.SEEN));
        } catch (Exception e) {
        }
    }

    /**
     * Wraps one message in a list so the single and bulk paths share the trash check below.
     */
    public void onDelete(Message message) {
        List<Message> msglist = new ArrayList<Message>();
        msglist.add(message);
        EvtLogUtil.writeLogToFile("ShowThreadMsgFragment1.onDelete",
                "onDelete", "");
        onDelete(msglist);
    }

    /**
     * Delete a message or a conversation.
     *
     * @param messages Messages to delete.
     */
    public void onDelete(List<Message> messages) {
        // Local-only messages in the trash cannot be deleted; resync the folder instead
        try {
            // The folder and account come from the first message. An empty list throws here; that
            // is caught and logged, and execution continues to the delete call below with the
            // empty list.
            Message msg = messages.get(0);
            com.evledex.thinkmail.lib.mail.Folder modifyfolder = msg
                    .getFolder();
            Account account = msg.getFolder().getAccount();
            String folderName = modifyfolder.getName();
            boolean isExist = false;
            // The check applies only inside the account's trash folder: if any uid starts with
            // "THINKMAILLOCAL:", nothing is deleted.
            if (folderName.equals(account.getTrashFolderName())) {
                for (int i = 0; i < messages.size(); i++) {
                    msg = messages.get(i);
                    String id = msg.getUid();
                    if (id.startsWith("THINKMAILLOCAL:")) {
                        isExist = true;
                        break;
                    }
                }
                if (isExist) {
                    // "VIP_FOLDER" syncs INBOX; any other name syncs that folder itself.
                    if (folderName != null
                            && folderName.equals("VIP_FOLDER"))

                        mMessagingController.synchronizeMailbox(account, "INBOX",
                                null, null);
                    else
                        mMessagingController.synchronizeMailbox(account, folderName,
                                null, null);
                    // The warning toast is followed by a return, so the delete calls below never
                    // run for these messages.
                    UICommon.showShortToast(TipType.warn, getString(R.string.deletefailtip), 0);
                    return;
                }
            }
        } catch (Exception e) {
            Debug.printStackTrace(e);
        }

        /*
        * 这里删除的是选中的消息(可能会有多条)
        *
        */
        EvtLogUtil.writeLogToFile("ShowThreadMsgFragment1.onDelete",
                "deleteMessages", "");
        // More than one message is removed through deleteThreads; exactly one goes through
        // deleteMessages, whose outbox flag is true only when mFolderName is
        // "THINKMAIL_INTERNAL_OUTBOX", and null counts as false.
        if(messages.size()>1)
            this.mMessagingController.deleteThreads(messages, null);
        else
            this.mMessagingController
                    .deleteMessages(messages, this.mAccount, mFolderName == null ? false : mFolderName.equals("THINKMAIL_INTERNAL_OUTBOX"), null);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

    }

    /**
     * Both methods delegate directly to ShowThreadView and need onCreateView to have run.
     */
    public void autoScroll() {
        mShowThreadView.autoScroll();
    }

    public void refreshLabels() {
        mShowThreadView.refreshLabels();
    }

    /**
     * Every action here uses msgItem, the message ShowThreadView last reported.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_btn:
                int[] location1 = new int[2];
                // The popup opens above the button: y = top - 2h + h/4. For example a 120 px
                // button at y 1800 gives 1800 - 240 + 30 = 1590.
                v.getLocationOnScreen(location1);
                mShowThreadView
                        .getPopupMoreWin()
                        .showAtLocation(
                                v,
                                0,
                                location1[0],
                                (int) (location1[1] - v.getHeight() * 2 + v
                                        .getHeight() / 4));
                break;
            case R.id.reply_btn:
                // Counts TO, CC and BCC together. If reading them fails the count stays 0, which
                // leads to a direct reply.
                int recipientCount = 0;
                try {
                    recipientCount = msgItem.getRecipients(Message.RecipientType.TO).length
                            + msgItem.getRecipients(Message.RecipientType.CC).length
                            + msgItem.getRecipients(Message.RecipientType.BCC).length;
                } catch (MessagingException e) {
                    e.printStackTrace();
                }
                // More than one recipient, or an OA account, opens the reply-choice popup instead
                // of replying at once.
                if (recipientCount > 1 || LibCommon.isOAMailAccount(mAccount)) { // 多个收件人
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    // The OA popup is placed higher: y = top - 4h + h/2, so a 120 px button at
                    // 1800 gives 1800 - 480 + 60 = 1380.
                    if (LibCommon.isOAMailAccount(mAccount)) {
                        mShowThreadView
                                .getPopupReplyWin()
                                .showAtLocation(v, 0, location[0],
                                        (int) (location[1] - v.getHeight() * 4 + v.getHeight()  / 2));
                    } else {
                        mShowThreadView
                                .getPopupReplyWin()
                                .showAtLocation(
                                        v,
                                        0,
                                        location[0],
                                        (int) (location[1] - v.getHeight() * 2 + v
                                                .getHeight() / 4));
                    }
                } else {
                    mShowThreadView.onReply(msgItem);
                }

                break;

            case R.id.transpon_btn:
                // A deny-forward value of 1 blocks forwarding with a toast; the early return skips
                // the rest of onClick.
                if (msgItem.getDenyForward() == 1) {
                    UICommon.showShortToast(TipType.info, "本邮件禁止转发", 0);
                    return;
                }
                // OA accounts choose the forward type from a popup placed like the more popup;
                // other accounts forward directly.
                if (LibCommon.isOAMailAccount(mAccount)) {
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    mShowThreadView.getmPopupForwardWin().showAtLocation(
                            v,
                            0,
                            location[0],
                            (int) (location[1] - v.getHeight() * 2
                                    + v.getHeight() / 4));
                } else {
                    mShowThreadView.onForward(msgItem);
                }

                break;
            // Deletes only the focused message, not the whole conversation.
            case R.id.delete_btn:
                onDelete(msgItem);

                break;
            case R.id.move_btn:
                // Moves only the focused message; its folder and account are the source handed to
                // the listener.
                if (msgItem != null) {
                    ArrayList<Message> msglist = new ArrayList<Message>();
                    msglist.add(msgItem);
                    Folder modifyfolder = msgItem.getFolder();
                    Account account = msgItem.getFolder().getAccount();
                    setToMoveMessagees(msglist);
                    mFragmentListener.onMoveMessage(account,
                            modifyfolder, msglist);
                }
                break;
        }

    }

    /**
     * Records the message now in focus so the bottom bar acts on it.
     */
    @Override
    public void onSendItemMsg(Message msgItem) {
        this.msgItem = msgItem;

    }

    @Override
    public void onSendItemIndex(int index) {
        this.indexView = index;
    }

    /**
     * scrollY starts at 0 on each call, so the update is skipped only when the view's scroll
     * position is 0. Otherwise the on-screen y of the in-content button row is compared with the
     * floating bar's: once the row sits lower, the bar is shown, with forward greyed for
     * deny-forward messages; otherwise the bar is removed from layout with GONE.
     */
    @Override
    public void onScrollChangedBack(int l, int t, int oldl, int oldt) {

        int scrollY = 0;
        if (mShowThreadView.getAllButtonView() != null
                && mShowThreadView.getAllButtonView().getY() > 0) {
            if (scrollY == -mShowThreadView.getScrollY()) {

            } else {
                scrollY = -mShowThreadView.getScrollY();
                mShowThreadView.getAllButtonView().getLocationOnScreen(
                        location);

                buttonAll.getLocationOnScreen(
                        location2);
                if (location[1] > location2[1]) {
                    buttonAll.setVisibility(View.VISIBLE);
                    if (msgItem.getDenyForward() == 1) {
                        transponBtn.setTextColor(getResources().getColor(R.color.gray_black));
                    } else {
                        transponBtn.setTextColor(getResources().getColor(R.color.showthreadactivity_text_color_selector));
                    }
                } else {
                    buttonAll.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Callback carrying a boolean flag state; instances are set through setRefreshFlagListener.
     */
    public interface RefreshFlagListener {
        void onRefreshFlag(boolean state);
    }

    /**
     * Created with the constructing thread's looper. Code 900 comes from doSetTodo and opens the
     * undo popup for "set to-do"; any exception there, including one from a null activity, is
     * written to the log file and not rethrown.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            Activity activity;
            switch (msg.what) {
                case 900:
                    activity = getActivity();
                    try {
                        ArrayList<HashMap<String, String>> mHashMaps = new ArrayList<HashMap<String, String>>();
                        mHashMaps.add(hashmap);

                        RevocationPop.RevocationPopListener listener = new RevocationPop.RevocationPopListener() {
                            @Override
                            public void onPreExecute() {

                            }

                            @Override
                            public void onActionFinish() {
                                // The popup's finish is reported to the Handler from the latest
                                // doSetReminder or doSetTodo as code 200, and only if one was
                                // given.
                                if (updateHandler != null)
                                    updateHandler.sendEmptyMessage(200);
                            }

                            @Override
                            public void onCancel() {
                            }
                        };
                        RevocationPop.PopDelayAction popAction = new RevocationPop.PopDelayAction("设置待办", new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, mHashMaps);

                        RevocationPop.TypeOperation type = RevocationPop.TypeOperation.SetTodo;
                        RevocationPop revocationPop = new RevocationPop(activity);
                        int action_height = (int) ThinkMailSDKManager.instance.getApplication().getResources().getDimension(R.dimen.actionbar_height);
                        int dy = 0;
                        // For the listed phone model strings the popup is pushed down by a fixed
                        // offset from the SDK manager.
                        if (UICommon.phoneModels().equals("M045") || UICommon.phoneModels().equals("M032") || UICommon.phoneModels().equals("M351")
                                || UICommon.phoneModels().equals("M353") || UICommon.phoneModels().equals("M040")) {
                            dy = ThinkMailSDKManager.TOAST_MARGIN_TOP_OFFSET;
                        }
                        Rect outRect = new Rect();
                        // The visible display frame's top is the height used by the status bar;
                        // adding it to the action bar height and the model offset gives the
                        // popup's y, with a fixed x of 55.
                        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);

                        int statusTop = outRect.top;
                        revocationPop.showControlViews(getView(), popAction, "设置待办", type, listener,
                                55, dy + action_height + statusTop);
                    } catch (Exception e) {
                        EvtLogUtil.writeExceptionToFile(e, "[refreshHandler:900]activity:" + activity);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private float actionY = 0, actionDY = 0, actionMY = 0;
}
