package com.evledex.thinkmail.ui.slide;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.MessageReference;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.httpmail.HttpMailController;
import com.evledex.thinkmail.lib.httpmail.control.BaseRequestControl;
import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.lib.mail.Flag;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.manager.messagelist.MessageQuery;
import com.evledex.thinkmail.lib.provider.EmailProvider;
import com.evledex.thinkmail.lib.provider.EmailProvider.MessageColumns;
import com.evledex.thinkmail.ui.ActivityListener;
import com.evledex.thinkmail.ui.FolderList;
import com.evledex.thinkmail.ui.MessageSearchActivity;
import com.evledex.thinkmail.ui.mpost.subcrible.SubScribleContentListActivity;
import com.evledex.thinkmail.ui.mpost.util.SubcribleController;
import com.evledex.thinkmail.ui.setting.AccountMoveFolder;
import com.evledex.thinkmail.ui.thread.ShowThreadMsgActivity;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.suning.SNEmail.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * The message list of a folder of the current account, newest first, with MessageListAdapter's
 * rows: a tap opens the message (or the conversation), a long press shows the row's buttons
 * (flag, read, move, to-do, delete). The refresh button fetches the folder's new mail, the footer
 * older mail; the search button opens the search.
 */
public class SlideMessageListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public enum FolderOperation {
        MOVE, COPY
    }

    private static final String ARG_ACCOUNT = "account";
    private static final String ARG_FOLDER = "folder";
    private static final String ARG_TITLE = "title";

    /** The messages selected, by their unique ids. */
    public final Set<Long> mSelected = new HashSet<Long>();

    private Account mAccount;
    private String mFolderName;
    private String mTitle;
    private IMessagingController mController;
    private MessageListAdapter mAdapter;
    private ListView mListView;
    private View mEmptyView;
    private View mFooterView;
    private TextView mFooterText;
    private ProgressBar mFooterProgress;
    private View.OnClickListener mMenuListener;

    public static SlideMessageListFragment newInstance(String accountUuid, String folderName, String title) {
        SlideMessageListFragment fragment = new SlideMessageListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ACCOUNT, accountUuid);
        args.putString(ARG_FOLDER, folderName);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    /** What the menu button of the list's bar does (the host opens its drawer). */
    public void setOnMenuClickListener(View.OnClickListener listener) {
        mMenuListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccount = Preferences.getPreferences(getActivity()).getAccount(getArguments().getString(ARG_ACCOUNT));
        mFolderName = getArguments().getString(ARG_FOLDER);
        mTitle = getArguments().getString(ARG_TITLE);
        mController = IMessagingControllerFactory.create(mAccount, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.slide_message_list, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(mTitle);
        view.findViewById(R.id.menu_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMenuListener != null) {
                    mMenuListener.onClick(v);
                }
            }
        });
        view.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageSearchActivity.search(getActivity(), mAccount.getUuid(), mFolderName);
            }
        });
        view.findViewById(R.id.refresh_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        mEmptyView = view.findViewById(R.id.empty);
        mListView = (ListView) view.findViewById(R.id.list);
        mFooterView = inflater.inflate(R.layout.message_list_item_footer, mListView, false);
        mFooterText = (TextView) mFooterView.findViewById(R.id.main_text);
        mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.progress);
        mFooterText.setText(R.string.load_more_messages);
        mListView.addFooterView(mFooterView);
        mListView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                for (int id : new int[] { R.id.flagBtn, R.id.readBtn, R.id.moveBtn, R.id.toDoBtn, R.id.deleteBtn }) {
                    View button = child.findViewById(id);
                    if (button != null) {
                        button.setOnClickListener(mRowButtonListener);
                    }
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view == mFooterView) {
                    loadMore();
                } else {
                    openMessage(position);
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                View front = view.findViewById(R.id.swipelist_frontview);
                if (front == null) {
                    return false;
                }
                front.setVisibility(front.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                return true;
            }
        });
        mAdapter = new MessageListAdapter(this, isThreadedList(), 0, 0);
        mAdapter.setSelectFolder(mTitle);
        mListView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
        if (isServerFolder()) {
            refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mController.addListener(mListener);
        mListener.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        mListener.onPause(getActivity());
        mController.removeListener(mListener);
    }

    /** Whether the list is a folder on the server (not one the app makes up from flags or labels). */
    private boolean isServerFolder() {
        try {
            LocalStore.LocalFolder folder = mAccount.getLocalStore().getFolder(mFolderName);
            return folder != null && folder.getType() != FolderList.LABEL_FOLDER_TYPE;
        } catch (MessagingException e) {
            return false;
        }
    }

    /** Fetches the folder's new mail from the server. */
    public void refresh() {
        if (isServerFolder()) {
            mController.synchronizeMailbox(mAccount, mFolderName, null, null);
        }
    }

    private void loadMore() {
        if (isServerFolder()) {
            mController.loadMoreMessages(mAccount, mFolderName, mListener);
        }
    }

    private final ActivityListener mListener = new ActivityListener() {
        @Override
        public void enableProgressIndicator(boolean enable) {
            mFooterProgress.setVisibility(enable ? View.VISIBLE : View.GONE);
        }

        @Override
        public void synchronizeMailboxFinished(Account account, String folder, int totalMessagesInMailbox,
                int numNewMessages) {
            super.synchronizeMailboxFinished(account, folder, totalMessagesInMailbox, numNewMessages);
            // a load still reading when the save told of its change misses that notice; the mail is
            // kept now, so load again
            if (numNewMessages > 0 && account.equals(mAccount) && folder.equals(mFolderName)) {
                getLoaderManager().getLoader(0).onContentChanged();
            }
        }

        @Override
        public void synchronizeMailboxFailed(Account account, String folder, String message) {
            super.synchronizeMailboxFailed(account, folder, message);
            if (account.equals(mAccount) && folder.equals(mFolderName) && getActivity() != null) {
                UICommon.showShortToast(TipType.warn, getString(R.string.connectserverfail), 0);
            }
        }
    };

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = Uri.withAppendedPath(EmailProvider.CONTENT_URI, "account/" + mAccount.getUuid() + "/messages");
        List<String> selectionArgs = new ArrayList<String>();
        String selection;
        if (FolderList.STAR_FOLDER.equals(mFolderName)) {
            selection = MessageColumns.FLAGGED + " = 1";
        } else if (FolderList.TODO_FOLDER.equals(mFolderName)) {
            selection = MessageColumns.TASK + " != 0";
        } else if (isLabel()) {
            selection = MessageColumns.LABELS + " LIKE ?";
            selectionArgs.add("%;" + labelFid() + ";%");
        } else {
            selection = MessageColumns.FOLDER_NAME + " = ?";
            selectionArgs.add(mFolderName);
        }
        if (isThreadedList()) {
            selection += " AND " + MessageColumns.ID + " = " + MessageColumns.THREAD_NEWEST;
        }
        return new CursorLoader(getActivity(), uri, MessageQuery.PROJECTION, selection,
                selectionArgs.toArray(new String[selectionArgs.size()]), MessageColumns.DATE + " DESC");
    }

    private boolean isLabel() {
        try {
            LocalStore.LocalFolder folder = mAccount.getLocalStore().getFolder(mFolderName);
            return folder != null && folder.getType() == FolderList.LABEL_FOLDER_TYPE;
        } catch (MessagingException e) {
            return false;
        }
    }

    private String labelFid() {
        try {
            return mAccount.getLocalStore().getFolderFid(mFolderName);
        } catch (MessagingException e) {
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
        setEmptyView(data == null || data.getCount() == 0);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    /** Opens the row's message, or its conversation in the conversation mode. */
    private void openMessage(int position) {
        ArrayList<MessageReference> refs = getMessageReferences();
        if (position >= refs.size()) {
            return;
        }
        MessageReference ref = refs.get(position);
        if (mAdapter.getCursor().moveToPosition(position) && mAdapter.getCursor().getInt(16) == 0) {
            openSubscription(ref);
        } else if (ref.totalSize > 1) {
            ShowThreadMsgActivity.openThread(getActivity(), refs, ref.threadId, ref, 0);
        } else {
            ShowThreadMsgActivity.openMessage(getActivity(), refs, ref, mFolderName);
        }
    }

    /** Opens the articles of a subscription mail. */
    private void openSubscription(MessageReference ref) {
        Address[] from = Address.unpack(ref.fromList);
        String title = from.length == 0 ? "" : from[0].getAddress() + ";" + from[0].getPersonal();
        Intent intent = new Intent(getActivity(), SubScribleContentListActivity.class);
        intent.putExtra("prefrence", ref);
        intent.putExtra("messageId", ref.uid);
        intent.putExtra("title", title);
        try {
            intent.putExtra("position", SubcribleController.getPositionForMail(mAccount.getLocalStore(), ref.uid, title));
        } catch (MessagingException e) {
            intent.putExtra("position", 0);
        }
        startActivity(intent);
    }

    /** A reference for every row, each knowing its place, so the view can step through the list. */
    private ArrayList<MessageReference> getMessageReferences() {
        ArrayList<MessageReference> refs = new ArrayList<MessageReference>();
        Cursor cursor = mAdapter.getCursor();
        for (int i = 0; cursor != null && cursor.moveToPosition(i); i++) {
            MessageReference ref = new MessageReference();
            ref.accountUuid = cursor.getString(17);
            ref.folderName = cursor.getString(18);
            ref.uid = cursor.getString(1);
            ref.messageId = cursor.getString(5);
            ref.fromList = cursor.getString(6);
            ref.toList = cursor.getString(7);
            ref.ccList = cursor.getString(8);
            ref.subject = cursor.getString(3);
            ref.date = cursor.getLong(4);
            ref.haveRead = cursor.getInt(9) == 1;
            ref.totalSize = isThreadedList() ? cursor.getInt(21) : 1;
            ref.isInThread = ref.totalSize > 1 ? 1 : 0;
            ref.threadId = ref.totalSize > 1 ? String.valueOf(cursor.getLong(16)) : "0";
            ref.currentCur = i;
            ref.clickIndex = i;
            ref.preData = refs;
            refs.add(ref);
        }
        return refs;
    }

    private final View.OnClickListener mRowButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = mListView.getPositionForView(v);
            Cursor cursor = mAdapter.getCursor();
            if (position == AdapterView.INVALID_POSITION || cursor == null || !cursor.moveToPosition(position)) {
                return;
            }
            long id = cursor.getLong(0);
            String uid = cursor.getString(1);
            List<Long> ids = Arrays.asList(id);
            switch (v.getId()) {
                case R.id.flagBtn:
                    mController.setFlag(mAccount, ids, Flag.FLAGGED, cursor.getInt(10) != 1);
                    break;
                case R.id.readBtn:
                    mController.setFlag(mAccount, ids, Flag.SEEN, cursor.getInt(9) != 1);
                    break;
                case R.id.moveBtn:
                    move(uid);
                    break;
                case R.id.toDoBtn:
                    setTodo(uid, Integer.valueOf(101).equals(v.getTag()) ? 2 : 1);
                    break;
                case R.id.deleteBtn:
                    List<Message> messages = messages(uid);
                    mController.deleteMessages(messages, mAccount, FolderList.OUTBOX_FOLDER.equals(mFolderName), null);
                    break;
                default:
                    break;
            }
        }
    };

    private List<Message> messages(String uid) {
        List<Message> messages = new ArrayList<Message>();
        try {
            Message message = mAccount.getLocalStore().getMessage(uid);
            if (message != null) {
                messages.add(message);
            }
        } catch (MessagingException e) {
            // no store: nothing to act on
        }
        return messages;
    }

    /** Lets the user choose the folder in the folder chooser, which moves the message there. */
    private void move(String uid) {
        List<Message> messages = messages(uid);
        if (messages.isEmpty()) {
            return;
        }
        Intent intent = new Intent(getActivity(), AccountMoveFolder.class);
        intent.putExtra("uuid", mAccount.getUuid());
        intent.putExtra("folder", messages.get(0).getFolder().getName());
        AccountMoveFolder.setMessages(messages);
        startActivity(intent);
    }

    /** Makes the message a to-do (1) or marks its to-do done (2), on the server and here. */
    private void setTodo(final String uid, final int taskFlag) {
        final ArrayList<String> mids = new ArrayList<String>(Arrays.asList(uid));
        HttpMailController.getInstance(getActivity()).setTaskMessages(getActivity(), mAccount, new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (((BaseRequestControl.Result) data).isSuc()) {
                    try {
                        mAccount.getLocalStore().updateMessageTodoStatus(mids, taskFlag);
                    } catch (MessagingException e) {
                        // the server keeps it; the next sync brings it
                    }
                }
            }
        }, "taskFlag", taskFlag, 0L, mids);
    }

    public Account getAccount() {
        return mAccount;
    }

    public String getCurrentFolder() {
        return mFolderName;
    }

    public int getPreviewLines() {
        return ThinkMailSDKManager.messageListPreviewLines();
    }

    public int getSelectedCount() {
        return mSelected.size();
    }

    /** The column of the rows' unique ids. */
    public int getUniqueIdColumnIndex() {
        return MessageQuery.ID_COLUMN;
    }

    public boolean isThreadedList() {
        Activity activity = getActivity();
        return activity != null && LibCommon.getThreadMode(activity);
    }

    /** Shows the empty list's text, or hides it. */
    public void setEmptyView(boolean show) {
        mEmptyView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void toggleMessageSelectWithAdapterPosition(int position) {
        Cursor cursor = mAdapter.getCursor();
        if (cursor == null || !cursor.moveToPosition(position)) {
            return;
        }
        long id = cursor.getLong(getUniqueIdColumnIndex());
        if (!mSelected.remove(id)) {
            mSelected.add(id);
        }
        mAdapter.notifyDataSetChanged();
    }
}
