/*
 * Runs a mail search screen. It reads an account and an optional folder from the hosting
 * activity's intent, turns the typed text, the selected field tab and the popup filters into
 * LocalSearch conditions, and restarts one CursorLoader per account. When the loaders finish,
 * their cursors are merged by date and shown through a custom CursorAdapter, with a footer row
 * that starts a search on the server. The controller reports server progress to a listener, which
 * posts UI work through a weakly bound Handler. The UIDs the server finds are added as OR
 * conditions, and the local search is then run again so those messages become rows.
 */
package com.evledex.thinkmail.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.CursorAdapter;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.lib.EvtLogUtil;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.FolderInfoHolder;
import com.evledex.thinkmail.lib.MessageReference;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.helper.MergeCursorWithUniqueId;
import com.evledex.thinkmail.lib.helper.StringUtils;
import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.manager.messagelist.MessageQuery;
import com.evledex.thinkmail.lib.provider.EmailProvider;
import com.evledex.thinkmail.lib.search.DataItem;
import com.evledex.thinkmail.lib.search.LocalSearch;
import com.evledex.thinkmail.lib.search.SearchRemoteHelper;
import com.evledex.thinkmail.lib.search.SearchSpecification;
import com.evledex.thinkmail.lib.search.SqlQueryBuilder;
import com.evledex.thinkmail.ui.mpost.subcrible.SubScribleContentListActivity;
import com.evledex.thinkmail.ui.mpost.util.SubcribleController;
import com.evledex.thinkmail.ui.thread.ShowThreadMsgActivity;
import com.evledex.thinkmail.ui.util.MessageDisplayHelper;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.MorePopupWindow;
import com.evledex.thinkmail.ui.view.TabIndicateView;
import com.suning.SNEmail.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Acts as its own click, text, loader, list-item and popup-item listener, so the wiring done in
 * initView, initMorePopup and startLocalSearch sends every UI event and loader callback back into
 * this one object.
 */
public class MessageSearchFragment extends Fragment implements View.OnClickListener, TextWatcher,
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, MorePopupWindow.OnMoreItemClickListener {

    /**
     * Holds the application context taken in onAttach rather than the activity, so folder holders,
     * string lookups and pixel conversions made with it do not hold on to the activity.
     */
    private Context mContext;

    private ImageView mClearImg;

    private Preferences mPreferences;

    private MessageDisplayHelper mMessageHelper;

    /**
     * Its account and folder are fixed once in decodeArguments, and its conditions are cleared and
     * rebuilt on each startLocalSearch; onCreateLoader reads the current conditions for every
     * account.
     */
    private LocalSearch mLocalSearch;

    private String mAccountId;

    private String mFoldName;

    private Account mAccount;

    /**
     * The index into this array is the loader id: startLocalSearch starts loader i for
     * mAccountUuids[i], and onCreateLoader and onLoadFinished use that id to pick the account and
     * the cursor slot.
     */
    private String[] mAccountUuids;

    private FolderInfoHolder mCurrentFolder;

    private MessageListAdapter mAdapter;

    private boolean mAllAccounts;

    /**
     * Set when exactly one account is searched, either named directly or because "all accounts"
     * resolved to a single configured account.
     */
    private boolean mSingleAccountMode;

    /**
     * Only set inside single-account mode when the search allows exactly one folder;
     * mCurrentFolder is filled only in that case.
     */
    private boolean mSingleFolderMode;

    private ListView mListView;

    /**
     * Becomes true once onRemoteSearchRequested runs and is only read back through isRemoteSearch.
     */
    private boolean mRemoteSearchPerformed = false;

    /**
     * Holds the handle returned by the controller's remote search and is cleared when the handler
     * processes the search-finished message.
     */
    private Future<?> mRemoteSearchFuture = null;

    /** The messages the searches on the server found for the query: rows of the list. */
    public List<Message> mExtraSearchResults = new ArrayList<Message>();

    /** The word the running search on the server is for. */
    private String mRemoteSearchWord;

    /**
     * One cursor slot per account, reallocated by startLocalSearch each time the loaders restart,
     * so results from an earlier query are not merged into the new one.
     */
    private Cursor[] mCursors;

    /**
     * Marks which slots have received a cursor since the last restart; each entry is reset to
     * false when its loader restarts and set to true in onLoadFinished.
     */
    private boolean[] mCursorValid;

    private EditText mEditText;

    /**
     * Created while the fragment object is built, so its messages and runnables run on the thread
     * that constructs the fragment.
     */
    private MessageListHandler mHandler = new MessageListHandler(this);

    private ImageButton moreBtn;

    private TabIndicateView mSendTab, mToTab, mSubjectTab;

    private View mFooterView;

    private TextView mFooterText;

    private ProgressBar mFooterProgress;

    private MorePopupWindow<DataItem> mPopupWindow;

    /**
     * Index 0 is the unread filter and index 1 the attachment filter, in the order initMorePopup
     * adds them; startLocalSearch, updateCount, setCheckbox and setButtonBackground all rely on
     * those two positions.
     */
    private List<DataItem> dataItems = new ArrayList<DataItem>();

    private boolean mThreadedList = false;

    private int mPreviewLines = 0;

    private boolean mSenderAboveSubject = false;
    

    private SearchRemoteHelper mLoadRemoteHelper;

    private IMessagingController mController;

    /**
     * One listener instance is both added to and removed from the controller, so the removal in
     * onPause matches the registration in onResume.
     */
    private final ActivityListener mListener = new MessageListActivityListener();
    
    /**
     * A left margin in dip, converted to pixels by setMarginsLeft each time a row is bound.
     */
    private static final float MARGINS_LEFT_UNSELECTED = 35;

    /**
     * The tab currently marked selected, so changeTab can clear it when another tab is chosen.
     */
    private View mLastSelView;

    private IntentFilter mCacheIntentFilter;

    /**
     * Created in onCreate and registered only between onResume and onPause; on each matching local
     * broadcast it redraws the visible rows.
     */
    private BroadcastReceiver mCacheBroadcastReceiver;

    private LocalBroadcastManager mLocalBroadcastManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only the application context is kept; the activity itself is not stored in a field.
        mContext = activity.getApplicationContext();
        
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is created before the arguments are decoded and later carries the
        // server-search state, including the flag that lets a footer click start a search.
        mLoadRemoteHelper = new SearchRemoteHelper();
        Context appContext = getActivity().getApplicationContext();
        mPreferences = Preferences.getPreferences(getActivity().getApplication());
        mPreviewLines = ThinkMailSDKManager.messageListPreviewLines();
        mMessageHelper = MessageDisplayHelper.getInstance(getActivity());
        mSenderAboveSubject = ThinkMailSDKManager.messageListSenderAboveSubject();
        // Must run before the controller is created on the next line, because the controller is
        // built for the mAccount that decodeArguments resolves.
        decodeArguments();
        mController = IMessagingControllerFactory.create(mAccount, ThinkMailSDKManager.instance.getApplication());
        // The receiver and its filter are built here so that onResume can register them without
        // null checks.
        createCacheBroadcastReceiver(appContext);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Registration here is paired with the unregistration in onPause, so cache broadcasts
        // refresh the list only while the fragment is in the foreground.
        mLocalBroadcastManager.registerReceiver(mCacheBroadcastReceiver,mCacheIntentFilter);
        mListener.onResume(getActivity());
        // Server search callbacks reach mListener only while it is added here; a search that
        // finishes after onPause does not update this screen.
        mController.addListener(mListener);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        mLocalBroadcastManager.unregisterReceiver(mCacheBroadcastReceiver);
        mListener.onPause(getActivity());

        mController.removeListener(mListener);
    }
    /**
     * Get arguments passed to the MessageList activity
     */
    private void decodeArguments() {
        Intent intent = getActivity().getIntent();
        mAccountId = intent.getStringExtra("com.evledex.thinkmail.search_account");
        mFoldName = intent.getStringExtra("com.evledex.thinkmail.search_folder");
        // Looked up before the account mode is decided; the single-account branch below may
        // replace it with the account for the only uuid in the search.
        mAccount = mPreferences.getAccount(mAccountId);
        
        mLocalSearch = new LocalSearch();
        // Marks the search as started by the user before any conditions are added; the conditions
        // themselves come later from startLocalSearch.
        mLocalSearch.setManualSearch(true);
        // added this account to search, it maybe get from a specific folder,
        // otherwise set allow this folder is blank
        mLocalSearch.addAccountUuid(mAccountId);
        if (mFoldName != null) {
            mLocalSearch.addAllowedFolder(mFoldName);
        }
        
        // check if we open a specific account, if the search too, then consider we are in
        // single account mode
        String[] accountUuids = mLocalSearch.getAccountUuids();
        
        mSingleAccountMode = false;
        // Single-account mode needs exactly one uuid and a search that is not flagged as covering
        // all accounts.
        if (accountUuids.length == 1 && !mLocalSearch.searchAllAccounts()) {
            mSingleAccountMode = true;
            mAccount = mPreferences.getAccount(accountUuids[0]);
        }
        
        mSingleFolderMode = false;
        // A single allowed folder within a single account lets the folder holder be built; if
        // getFolder fails, mCurrentFolder is null.
        if (mSingleAccountMode && (mLocalSearch.getFolderNames().size() == 1)) {
            mSingleFolderMode = true;
            mFoldName = mLocalSearch.getFolderNames().get(0);
            mCurrentFolder = getFolder(mFoldName, mAccount);
        }
        
        mAllAccounts = false;
        if (mSingleAccountMode) {
            mAccountUuids = new String[] {
                mAccount.getUuid()
            };
        } else {
            // Check if we're in "all accounts" mode
            if (accountUuids.length == 1 && accountUuids[0].equals("allAccounts")) {
                mAllAccounts = true;
                Account[] accounts = mPreferences.getAccounts();
                
                mAccountUuids = new String[accounts.length];
                int len = accounts.length;
                for (int i = 0; i < len; i++) {
                    mAccountUuids[i] = accounts[i].getUuid();
                }
                // if there is only one account, behave as if a single
                // account was passed in from the intent
                if (mAccountUuids.length == 1) {
                    mSingleAccountMode = true;
                    mAccount = accounts[0];
                }
            } else {
                // don't do anything if a limited number of accounts was passed in from the intent
                
                mAccountUuids = accountUuids;
            }
        }
    }
    
    /**
     * LocalBroadcastManager delivers only within this app's process, and the filter's action
     * string must equal the action of the cache-update broadcast for onReceive to fire.
     */
    private void createCacheBroadcastReceiver(Context appContext) {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(appContext);

        mCacheBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // mAdapter is created in onCreateView and the receiver is registered only from
                // onResume on, which is after onCreateView in the fragment lifecycle, so the
                // adapter exists by the time this runs.
                mAdapter.notifyDataSetChanged();
            }
        };

        mCacheIntentFilter = new IntentFilter("EmailProviderCache.ACTION_CACHE_UPDATED");
    }

    /**
     * Returns null when any exception occurs while opening the store or the folder; the finally
     * block closes the folder whether or not the holder was built.
     */
    private FolderInfoHolder getFolder(String folder, Account account) {
        LocalStore.LocalFolder local_folder = null;
        try {
            LocalStore localStore = account.getLocalStore();
            local_folder = localStore.getFolder(folder);

            return new FolderInfoHolder(mContext, local_folder, account);
        } catch (Exception e) {
            return null;
        } finally {
            if (local_folder != null) {
                local_folder.close();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.activity_attachment_search, container, false);
        initView(view);
        initMorePopup();
        return view;
    }

    /**
     * A null message keeps the current footer text but still reapplies visibility, and an empty
     * string hides the text; for example updateFooter("") empties the text and sets it to GONE.
     * Nothing happens before the footer has been inflated.
     */
    public void updateFooter(final String message) {
        if (mFooterView != null) {
            
            if (message != null) {
                mFooterText.setText(message);
            }

            if (mFooterText.getText().length() > 0) {
                mFooterText.setVisibility(View.VISIBLE);
            } else {
                mFooterText.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Both color helpers do nothing until getFooterView has inflated the footer, because
     * mFooterView and mFooterText are set together there.
     */
    public void updateFooterTextColorBlack() {
        if (mFooterView != null) {
            if (mFooterText != null) {
                mFooterText.setTextColor(getActivity().getResources().getColor(R.color.black));
            }
        }
    }

    public void updateFooterTextColorBlue() {
        if (mFooterView != null) {
            if (mFooterText != null) {
                mFooterText.setTextColor(getActivity().getResources().getColor(R.color.actionbar_bg_liteblue_color));
            }
        }
    }
    
    /**
     * An empty query does nothing and leaves the previous results shown. Otherwise all conditions
     * are rebuilt: a selected tab ANDs a CONTAINS on that one field, while no selected tab ORs
     * sender, recipients, subject, body and the UIDs of server hits. The folder exclusion and the
     * selected popup filters are then ANDed on, and every per-account loader is restarted.
     */
    private void startLocalSearch() {
        String query = mEditText.getEditableText().toString();
        if (!TextUtils.isEmpty(query)) {
            mLocalSearch.cliearAllCondition();
            // The three tab branches differ only in the field they search; each also ANDs the
            // popup filters by their fixed index, 0 for unread and 1 for attachments.
            if (mSendTab.isSelected()) {
                mLocalSearch.and(new SearchSpecification.SearchCondition(SearchSpecification.Searchfield.SENDER,
                        SearchSpecification.Attribute.CONTAINS, query));
                // 把选中的更多的按钮的状态加入到条件中
                if (dataItems.get(0).select) {
                    mLocalSearch.and(new SearchSpecification.SearchCondition(SearchSpecification.Searchfield.READ,
                            SearchSpecification.Attribute.EQUALS, "0"));
                }
                if (dataItems.get(1).select) {
                    mLocalSearch.and(new SearchSpecification.SearchCondition(
                            SearchSpecification.Searchfield.ATTACHMENT_COUNT, SearchSpecification.Attribute.GREATER,
                            "0"));
                }
            } else if (mToTab.isSelected()) {
                mLocalSearch.and(new SearchSpecification.SearchCondition(SearchSpecification.Searchfield.TO,
                        SearchSpecification.Attribute.CONTAINS, query));
                // 把选中的更多的按钮的状态加入到条件中
                if (dataItems.get(0).select) {
                    mLocalSearch.and(new SearchSpecification.SearchCondition(SearchSpecification.Searchfield.READ,
                            SearchSpecification.Attribute.EQUALS, "0"));
                }
                if (dataItems.get(1).select) {
                    mLocalSearch.and(new SearchSpecification.SearchCondition(
                            SearchSpecification.Searchfield.ATTACHMENT_COUNT, SearchSpecification.Attribute.GREATER,
                            "0"));
                }
            } else if (mSubjectTab.isSelected()) {
                mLocalSearch.and(new SearchSpecification.SearchCondition(SearchSpecification.Searchfield.SUBJECT,
                        SearchSpecification.Attribute.CONTAINS, query));
                // 把选中的更多的按钮的状态加入到条件中
                if (dataItems.get(0).select) {
                    mLocalSearch.and(new SearchSpecification.SearchCondition(SearchSpecification.Searchfield.READ,
                            SearchSpecification.Attribute.EQUALS, "0"));
                }
                if (dataItems.get(1).select) {
                    mLocalSearch.and(new SearchSpecification.SearchCondition(
                            SearchSpecification.Searchfield.ATTACHMENT_COUNT, SearchSpecification.Attribute.GREATER,
                            "0"));
                }
            } else {
                // The OR branch runs only when no tab is selected, for example after the selected
                // tab has been clicked a second time and toggled off.
                mLocalSearch.or(new SearchSpecification.SearchCondition(SearchSpecification.Searchfield.SENDER,
                        SearchSpecification.Attribute.CONTAINS, query));
                mLocalSearch.or(new SearchSpecification.SearchCondition(SearchSpecification.Searchfield.TO,
                        SearchSpecification.Attribute.CONTAINS, query));
                mLocalSearch.or(new SearchSpecification.SearchCondition(SearchSpecification.Searchfield.SUBJECT,
                        SearchSpecification.Attribute.CONTAINS, query));
                mLocalSearch.or(new SearchSpecification.SearchCondition(
                        SearchSpecification.Searchfield.MESSAGE_CONTENTS, SearchSpecification.Attribute.CONTAINS,
                        query));
                // The messages the server found for the query are rows as well.
                for (Message hit : mExtraSearchResults) {
                    mLocalSearch.or(new SearchSpecification.SearchCondition(SearchSpecification.Searchfield.UID,
                            SearchSpecification.Attribute.EQUALS, hit.getUid()));
                }
            }
            // 过滤掉已删除文件夹中的邮件
            mLocalSearch.and(new SearchSpecification.SearchCondition(SearchSpecification.Searchfield.FOLDER,
                    SearchSpecification.Attribute.NOT_EQUALS, "已删除"));

            // Popup items are matched by their display text against the same string resources used
            // to create them in initMorePopup.
            List<DataItem> sel = mPopupWindow.getData();
            if (sel != null && sel.size() > 0) {
                for (DataItem item : sel) {
                    if (item.select) {
                        
                        if (this.getString(R.string.search_status_unread_des).equals(
                                item.content)) {
                            mLocalSearch.and(new SearchSpecification.SearchCondition(
                                    SearchSpecification.Searchfield.READ, SearchSpecification.Attribute.NOT_EQUALS,
                                    String.valueOf(1)));
                        } else if (this.getString(R.string.search_attach_has_attache_des).equals(
                                item.content)) {
                            mLocalSearch.and(new SearchSpecification.SearchCondition(
                                    SearchSpecification.Searchfield.ATTACHMENT_COUNT,
                                    SearchSpecification.Attribute.GREATER, String.valueOf(0)));
                        } 
                    }

                }
            }

            LoaderManager loaderManager = getLoaderManager();

            // Loader id i always corresponds to mAccountUuids[i]; restartLoader drops the previous
            // loader's data, and onCreateLoader then builds a new query from the conditions set
            // above.
            int len = mAccountUuids.length;
            mCursors = new Cursor[len];
            mCursorValid = new boolean[len];
            for (int i = 0; i < len; i++) {
                loaderManager.restartLoader(i, null, this);
                mCursorValid[i] = false;
            }
        }

    }

    /**
     * Must run before any search starts, because startLocalSearch, afterTextChanged and
     * onLoadFinished all use the views and the adapter created here.
     */
    private void initView(View view) {
        view.findViewById(R.id.cancel_text).setOnClickListener(this);
        mClearImg = (ImageView) view.findViewById(R.id.clear_img);
        mClearImg.setVisibility(View.INVISIBLE);
        mClearImg.setOnClickListener(this);
        mEditText = (EditText) view.findViewById(R.id.search_edit);
        mEditText.addTextChangedListener(this);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the editor action code 6 hides the soft keyboard and consumes the event;
                // any other action, or a host that is not a ThinkMailBaseActivity, returns false
                // so default handling continues.
                if (actionId == 6) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        if (activity instanceof ThinkMailBaseActivity) {
                            ((ThinkMailBaseActivity) activity).hideSoft();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        moreBtn = (ImageButton) view.findViewById(R.id.more_btn);
        moreBtn.setOnClickListener(this);
        
        mSendTab = (TabIndicateView) view.findViewById(R.id.first_tab);
        mSendTab.setText(this.getString(R.string.search_field_sender_des));
        mSendTab.setOnClickListener(this);
        mToTab = (TabIndicateView) view.findViewById(R.id.second_tab);
        mToTab.setText(this.getString(R.string.search_field_from_des));
        mToTab.setOnClickListener(this);
        mSubjectTab = (TabIndicateView) view.findViewById(R.id.third_tab);
        mSubjectTab.setText(this.getString(R.string.search_field_subject_des));
        mSubjectTab.setOnClickListener(this);

        mAdapter = new MessageListAdapter();
        mListView = (ListView) view.findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        // The adapter is not set here; onLoadFinished sets it after adding the footer, once the
        // first cursor arrives.
        mListView.setSelector(getResources().getDrawable(R.drawable.bg_list_sel));

        // Hides the keyboard on any touch of the list and returns false, so scrolling and item
        // clicks still reach the ListView.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Activity activity = getActivity();
                if (activity != null) {
                    if (activity instanceof ThinkMailBaseActivity) 
                        ((ThinkMailBaseActivity) activity).hideSoft();
                }
                return false;
            }
        });
    }

    /**
     * The two items are added in this order so that index 0 is the unread filter and index 1 the
     * attachment filter; the same list is handed to the popup.
     */
    private void initMorePopup() {
        mPopupWindow = new MorePopupWindow<DataItem>(getActivity());
        mPopupWindow.setOnMoreItemListenerClickListener(this);
        dataItems.add(new DataItem(this.getString(R.string.search_status_unread_des)));
        dataItems.add(new DataItem(this.getString(R.string.search_attach_has_attache_des)));
        mPopupWindow.setData(dataItems);
    }

    /**
     * Inflates the footer only once and reuses it afterwards; its id is set to a layout resource
     * id so it is given a fixed id within the view tree.
     */
    private View getFooterView(ViewGroup parent) {
        if (mFooterView == null) {
            mFooterView = this.getLayoutInflater(null).inflate(R.layout.search_list_item_footer, parent,
                    false);
            mFooterView.setId(R.layout.message_list_item_footer);

            mFooterText = (TextView) mFooterView.findViewById(R.id.main_text);
            mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.progress);

        }

        return mFooterView;
    }

    
    @Override
    public void onStart() {

        super.onStart();

    }

    @Override
    public void onStop() {

        super.onStop();

    }

    /**
     * Each tab passes its position, 0, 1 or 2, to the helper, clears both popup filters through
     * setCheckbox, and then reruns the search through changeTab.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_img:
                mEditText.getEditableText().clear();
                break;
            case R.id.cancel_text:
                Activity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
                break;
            case R.id.first_tab:
                mLoadRemoteHelper.changeStatsByUIClickIndex(0);
                setCheckbox();
                changeTab(v);
                break;
            case R.id.second_tab:
                mLoadRemoteHelper.changeStatsByUIClickIndex(1);
                setCheckbox();
                changeTab(v);
                break;
            case R.id.third_tab:
                mLoadRemoteHelper.changeStatsByUIClickIndex(2);
                setCheckbox();
                changeTab(v);
                break;
            case R.id.more_btn:
                // Showing the popup applies nothing by itself; selections take effect through
                // onMoreItemClick.
                mPopupWindow.showPopup(v);
                break;
        }
    }

    /**
     * Uses the sent date of the last data row as the server paging point, and only when there is
     * more than one data row. For example, a count of 20 with one footer reads position 18.
     * Returns 0 when there are too few rows or when loading the message throws MessagingException.
     */
    private long getMessageLastTime() {

        if (mAdapter != null && mAdapter.getCount() - mListView.getFooterViewsCount() > 1) {

            MessageReference ref = getReferenceForPosition(mAdapter.getCount()
                    - mListView.getFooterViewsCount() - 1);
            String mid = ref.uid;

            try {
                Account account = mPreferences.getAccount(ref.accountUuid);
                LocalStore.LocalFolder folder = account.getLocalStore().getFolder(ref.folderName);
                Message msg = folder.getMessage(mid);
                return msg.getSentDate().getTime();
            } catch (MessagingException e) {
                e.printStackTrace();
            }

        }

        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the server-search state held by the helper when the fragment is destroyed.
        mLoadRemoteHelper.reset();
    }

    /**
     * Choosing a different tab moves the selection to it; clicking the selected tab again toggles
     * it off, so the next search uses the all-fields OR branch. Every call reruns the local
     * search.
     */
    private void changeTab(View v) {
        if (mLastSelView != v) {
            if (mLastSelView  != null) {
                mLastSelView.setSelected(false);
            }
            v.setSelected(true);
            mLastSelView = v;
            startLocalSearch();
        } else {
            v.setSelected(!v.isSelected() ? true : false);
            startLocalSearch();
        }
    }

    /**
     * Every edit clears the popup filters and the server hits gathered for the old text; fully
     * blank text also zeroes the filter counts. Empty text removes the cursor and the footer text,
     * and any other text reruns the local search.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if(s.toString().trim().equals("")){
            dataItems.get(0).count = 0;
            dataItems.get(1).count = 0;
        }
        setCheckbox();
        mExtraSearchResults.clear();
        if (TextUtils.isEmpty(mEditText.getText().toString())) {
            // The helper is reset on every edit, so server-search state built for the previous
            // text does not carry over.
            mLoadRemoteHelper.reset();
            mClearImg.setVisibility(View.INVISIBLE);
            // Swapping in null empties the list without restarting any loader; the next non-empty
            // text restarts them.
            mAdapter.swapCursor(null);
            mListView.setVisibility(View.VISIBLE);
            this.updateFooter("");
        } else {
            mLoadRemoteHelper.reset();
            mClearImg.setVisibility(View.VISIBLE);
            this.startLocalSearch();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      System.out.println(s+"---->");
    }

    private void progress(final boolean progress) {

    }
    
    /**
     * Produces "date DESC, id DESC", so the newest messages come first and id breaks ties between
     * messages with the same date.
     */
    private String buildSortOrder() {
        
        String sortColumn = "date";
        String sortDirection = " DESC";

        String sortOrder = new StringBuilder(sortColumn).append(sortDirection).append(", ").append("id")
                .append(" DESC").toString();

        return sortOrder;
    }

    /**
     * The loader id selects the account; every account gets the same conditions, rendered by
     * SqlQueryBuilder into a WHERE clause with bound arguments against that account's messages
     * URI.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String accountUuid = mAccountUuids[id];
        Account account = mPreferences.getAccount(accountUuid);

        Uri uri;
        String[] projection;

        uri = Uri.withAppendedPath(EmailProvider.CONTENT_URI, "account/" + accountUuid + "/messages");
        projection = MessageQuery.PROJECTION;

        boolean needConditions;
        StringBuilder query = new StringBuilder();
        List<String> queryArgs = new ArrayList<String>();

        {
            
            needConditions = true;
            // Builds the WHERE text and its argument list at the same time, so the placeholders in
            // selection line up with selectionArgs.
            SqlQueryBuilder.buildWhereClause(account, mLocalSearch.getConditions(), query, queryArgs);
        }

        String sortOrder = buildSortOrder();

        String selection = query.toString();
        String[] selectionArgs = queryArgs.toArray(new String[0]);

        return new CursorLoader(getActivity(), uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Stores the cursor in its account slot and, with more than one account, merges all slots
     * using the date comparator. Slots whose loader has not finished are still null at that point.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int loaderId = loader.getId();

        mCursors[loaderId] = data;
        mCursorValid[loaderId] = true;
        Cursor cursor;

        if (mCursors.length > 1) {
            cursor = new MergeCursorWithUniqueId(mCursors, new MessageQuery.DateComparator());
        } else {
            cursor = data;
        }

        mListView.setVisibility(View.VISIBLE);

        // The footer is added once and before setAdapter, because on older Android versions
        // ListView accepts footer views only before an adapter is set.
        if (mListView.getFooterViewsCount() <= 0) {
            mListView.addFooterView(getFooterView(mListView));
        }

        if (mListView.getAdapter() == null) {
            mListView.setAdapter(mAdapter);
        }

        // The merged cursor replaces the old one in the adapter; the footer text then shows
        // whether a server search can be started.
        mAdapter.swapCursor(cursor);
        // Counts come from the cursor the list shows, the merged one when there are several.
        updateCount(cursor);

        if (mLoadRemoteHelper.isFisish_tag()) {

            mFooterText.setTextColor(getActivity().getResources().getColor(R.color.actionbar_bg_liteblue_color));
            this.updateFooter(this.getString(R.string.search_on_server));
        } else {
            mFooterText.setTextColor(getActivity().getResources().getColor(R.color.black));
            this.updateFooter(this.getString(R.string.search_no_result_on_server));
        }

        // For accounts for which isOurHttpServer is false, local results remove the footer
        // entirely; with no local rows the footer stays, its flag is cleared so it cannot start a
        // server search, and it shows the no-local-result text.
        if (!LibCommon.isOurHttpServer(mAccount)) {
            // Other servers: hide the footer when there are local results,
            // otherwise show the "no local result" hint
            
            if (mListView.getFooterViewsCount() > 0) {
                if (mAdapter.getCount() - mListView.getFooterViewsCount() > 0) {
                    mListView.removeFooterView(mFooterView);
                } else {
                    mLoadRemoteHelper.setFisish_tag(false);
                    mFooterText.setTextColor(getActivity().getResources().getColor(R.color.black));
                    this.updateFooter(this.getString(R.string.search_no_result_on_local));
                }
            }
        }

      
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }
    
    
    /**
     * Walks every row once: rows whose column 9 is not 1 count as unread and rows whose column 13
     * is above 0 count as having attachments. The counts are shown in the popup. It moves the
     * cursor, which is safe because getView repositions it for each row.
     */
    private void updateCount(Cursor cursor){
        int unReadCount = 0;
        int hasAttach = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    boolean isRead = (cursor.getInt(9) == 1);
                    if (!isRead) {
                        unReadCount += 1;
                    }
                    int attcCount = cursor.getInt(13);
                    if (attcCount > 0) {
                        hasAttach += 1;
                    }
                    
                } while (cursor.moveToNext());

            }
        }
        
        
        dataItems.get(0).count = unReadCount;
        dataItems.get(1).count = hasAttach;
        
        mPopupWindow.updateData();
        
    }
    
    
    

    /**
     * Column 17 is read as the account uuid; a uuid that is not configured yields null, and then
     * the row is not bound.
     */
    private Account getAccountFromCursor(Cursor cursor) {
        String accountUuid = cursor.getString(17);
        return mPreferences.getAccount(accountUuid);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // A footer click starts a server search only when the helper flag allows it, for example
        // not after a server query with no results has cleared it.
        if (view == mFooterView) {
            if (mLoadRemoteHelper.isFisish_tag()) {
                mListView.setSelector(getResources().getDrawable(R.drawable.bg_list_sel));
                onRemoteSearch();
            }
        } else {

            // Rows come from the cursor the list returns for that position; a null item opens
            // nothing.
            Cursor cursor = (Cursor) parent.getItemAtPosition(position);
            if (cursor == null) {
                return;
            }

            openMessage(position);

        }
    }

    /**
     * Open the message at the indicated position.
     * 
     * @param position
     */
    private void openMessage(int position) {

        MessageReference ref = getReferenceForPosition(position);
        ref.clickIndex = position;
        ref.preData = getMessageReferences();

        if (ref.isInThread == 0) {

            int index = 0;
            try {
                index = SubcribleController
                        .getPositionForMail(mAccount.getLocalStore(), ref.uid, ref.fromList);
            } catch (MessagingException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(getActivity(), SubScribleContentListActivity.class);
            intent.putExtra("prefrence", ref);
            intent.putExtra("messageId", ref.uid);
            intent.putExtra("title", ref.fromList);
            intent.putExtra("position", index);
            startActivity(intent);

        } else {
            ShowThreadMsgActivity.openMessage(getActivity(), null, ref, ref.folderName);
        }

    }

    /**
     * Reads the row's fields by fixed column index. threadId is set only when column 21 exceeds 1,
     * while isInThread takes the raw value of column 16, so openMessage branches on that column.
     */
    private MessageReference getReferenceForPosition(int position) {
        Cursor cursor = (Cursor) mAdapter.getItem(position);
        MessageReference ref = new MessageReference();
        ref.accountUuid = cursor.getString(17);
        ref.folderName = cursor.getString(18);
        ref.uid = cursor.getString(1);
        ref.currentCur = position;
        ref.totalSize = cursor.getCount();
        
        if (cursor.getInt(21) > 1) {
            Long l = cursor.getLong(16);
            ref.threadId = l + "";
        }
      
        // 是否是同会话
        ref.isInThread = (int) cursor.getLong(16);
        ref.fromList = cursor.getString(6);
        ref.toList = cursor.getString(7);
        ref.ccList = cursor.getString(8);
        ref.subject = cursor.getString(3);
        ref.date = cursor.getLong(4);
        ref.haveRead = cursor.getInt(9) == 1 ? true : false;
        return ref;
    }

    /**
     * Copies every row into a reference for the screens opened by openMessage. A row is marked as
     * threaded only when its column 21 count exceeds 1; that column is read only if the cursor has
     * more than 21 columns, otherwise the count is 0.
     */
    public ArrayList<MessageReference> getMessageReferences() {
        ArrayList<MessageReference> messageRefs = new ArrayList<MessageReference>();
        int len = mAdapter.getCount();
        for (int i = 0; i < len; i++) {
            Cursor cursor = (Cursor) mAdapter.getItem(i);
            MessageReference ref = new MessageReference();
            ref.accountUuid = cursor.getString(17);
            ref.folderName = cursor.getString(18);
            ref.uid = cursor.getString(1);

            ref.fromList = cursor.getString(6);
            ref.toList = cursor.getString(7);
            ref.ccList = cursor.getString(8);

            ref.subject = cursor.getString(3);
            ref.date = cursor.getLong(4);
            ref.haveRead = cursor.getInt(9) == 1 ? true : false;
            int threadCount = 0;
            if (cursor.getColumnCount() > 21) {
                threadCount = cursor.getInt(21);
            }
            ref.totalSize = threadCount;
            if (threadCount > 1) {
                Long l = cursor.getLong(16);
                ref.threadId = l + "";
                ref.isInThread = 1;
            }else {
                ref.threadId = "0";
                ref.isInThread = 0;
            }
            ref.currentCur = 1;

            messageRefs.add(ref);
        }

        return messageRefs;
    }

    /**
     * Without a network connection it only shows a warning toast, and no server request is made.
     */
    private void onRemoteSearch() {

        if (LibCommon.isNetworkConnected(mContext)) {
            onRemoteSearchRequested();
        } else {
            UICommon.showShortToast(TipType.warn, ThinkMailSDKManager.instance
                    .getString("connectserverfail"), 0);
        }
    }

    public boolean isRemoteSearch() {

        return mRemoteSearchPerformed;

    }

    /**
     * Remembers the word being searched so late results for an older word can be ignored, lets the
     * helper add the popup filters to the query, and sends the last row's sent date, or 0 when
     * there is none, as the paging point.
     */
    public void onRemoteSearchRequested() {

        String searchAccount = mAccountId;
        String searchFolder = mFoldName;
        String queryString = mEditText.getText().toString();
        mRemoteSearchWord = queryString;

        queryString = mLoadRemoteHelper.rebuildStats(queryString, dataItems);

        if (getMessageLastTime() != 0) {

            mLoadRemoteHelper.setLastTime(getMessageLastTime());

        } else {

            mLoadRemoteHelper.setLastTime(0);

        }

        // Start remote search.

        mRemoteSearchPerformed = true;
        // Send remote search request to backend.
        mRemoteSearchFuture = mController.searchRemoteMessages(searchAccount, searchFolder, queryString, null,
                null, mLoadRemoteHelper, mListener);

    }

    /**
     * Runs from the handler when the controller reports that the search finished, releasing the
     * search handle.
     */
    private void remoteSearchFinished() {
        mRemoteSearchFuture = null;
    }

    private void setButtonBackground() {

        // The pressed icon shows while either popup filter is selected.
        if (dataItems.get(0).select || dataItems.get(1).select) {

            moreBtn.setImageResource(R.drawable.ic_btn_more_press);

        } else {

            moreBtn.setImageResource(R.drawable.ic_btn_more);

        }
    }

    /**
     * Both items set the helper flag, so the footer can start a server search under the new
     * filters, then refresh the icon and rerun the local search.
     */
    @Override
    public void onMoreItemClick(int index) {
        if (index == 0) {
            
            mLoadRemoteHelper.setFisish_tag(true);
            

        } else if (index == 1) {
           
            mLoadRemoteHelper.setFisish_tag(true);
           
        }

        setButtonBackground();
        this.startLocalSearch();
        
        
    }

    /**
     * Clears both filter selections, restores the plain icon and sets the helper flag; it runs on
     * each tab click and each text change, so a filter applies only to the current tab and text.
     */
    private void setCheckbox() {
        mLoadRemoteHelper.setFisish_tag(true);
        moreBtn.setImageResource(R.drawable.ic_btn_more);
        dataItems.get(0).select = false;
        dataItems.get(1).select = false;
        mPopupWindow.updateData();

    }

    
    /**
     * Relays controller callbacks to the UI. Every view change goes through mHandler, either
     * posted as a runnable or sent as a message, so it runs on the handler's thread rather than
     * the thread that made the callback.
     */
    class MessageListActivityListener extends ActivityListener {

        @Override
        public void remoteSearchFailed(Account acct, String folder, final String err) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    // Skips the UI work when the fragment is no longer attached; the helper flag
                    // is then not reset either.
                    Activity activity = getActivity();
                    if (activity != null) {

                        
                        mLoadRemoteHelper.setFisish_tag(true);
                        
                        
                        updateFooter(mContext.getString(R.string.remote_search_error));
                      

                        UICommon.showShortToast(TipType.info, R.string.remote_search_error, 0);
                        
                    }
                }
            });
        }

        @Override
        public void remoteSearchStarted(Account acct, String folder) {
            try {
                mHandler.progress(true);

                // Footer text and color are posted separately, so they are applied in the order
                // posted: first the text, then black.
                mHandler.updateFooter(mContext.getString(R.string.remote_search_sending_query));

                mHandler.updateFooterBlack();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void enableProgressIndicator(boolean enable) {
            mHandler.progress(enable);
        }

        @Override
        public void remoteSearchFinished(Account acct, String folder, int numResults,

        final List<Message> extraResults) {
            // The progress message, the finished message, the runnable and the footer updates
            // below are queued in this order on mHandler and run in that order.
            mHandler.progress(false);
            mHandler.remoteSearchFinished();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The hits of a word that has been changed since are not rows.
                    if (mEditText.getText().toString().equals(mRemoteSearchWord)) {
                        mExtraSearchResults.addAll(extraResults);
                    }
                    if (getActivity() != null) {
                        // Rerunning the local search adds one UID condition per hit, so the server
                        // results appear as rows.
                        startLocalSearch();
                    }
                }
            });

          
            mLoadRemoteHelper.setFisish_tag(true);
            
            
            mHandler.updateFooterBlue();

            // With hits the footer offers more results, formatted with the account's remote result
            // count; otherwise it shows the server-search text.
            if (extraResults != null && extraResults.size() > 0) {
                mHandler.updateFooter(String.format(mContext.getString(R.string.load_more_messages_fmt),
                        (acct.getRemoteSearchNumResults())));
            } else {
                mHandler.updateFooter(getString(R.string.search_on_server));
            }

        }

        @Override
        public void informUserOfStatus() {
        }
        

        /**
         * Zero server results clears the helper flag, so the footer cannot start another search,
         * and switches to a white selector; any result sets the flag again. An exception is logged
         * to file and falls back to the clickable footer state.
         */
        @Override
        public void remoteSearchServerQueryComplete(Account account, String folderName,
                final int numResults) {
            mHandler.progress(true);

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (numResults == 0) {

                            mLoadRemoteHelper.setFisish_tag(false);
                        
                           
                            updateFooter(getString(R.string.search_no_result_on_server));
                            mListView.setSelector(getResources().getDrawable(R.drawable.bg_list_sel_white));

                        } else {

                            mLoadRemoteHelper.setFisish_tag(true);
                         
                           
                            updateFooter(getString(R.string.search_on_server));

                        }
                    } catch (Exception e) {
                        EvtLogUtil.writeLogToFile(getTag(), "邮件搜索", "邮件搜索提示错误");
                        mLoadRemoteHelper.setFisish_tag(true);
                        
                        
                        updateFooter(getString(R.string.search_on_server));
                    }
                }
            });
        }

        @Override
        public void synchronizeMailboxStarted(Account account, String folder) {
            super.synchronizeMailboxStarted(account, folder);
        }

        @Override
        public void synchronizeMailboxFinished(Account account, String folder, int totalMessagesInMailbox,
                int numNewMessages) {
            super.synchronizeMailboxFinished(account, folder, totalMessagesInMailbox, numNewMessages);
        }

        @Override
        public void synchronizeMailboxFailed(Account account, String folder, String message) {
            super.synchronizeMailboxFailed(account, folder, message);
        }

    }

    /**
     * getView is overridden to inflate and bind rows itself through a view holder, so the base
     * newView and bindView, which return null and do nothing here, are not used for rows.
     */
    private class MessageListAdapter extends CursorAdapter {
        private LayoutInflater mInflater = LayoutInflater.from(MessageSearchFragment.this.getActivity());

        MessageListAdapter() {
            super(MessageSearchFragment.this.getActivity(), null, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // These checks follow CursorAdapter's own getView: a missing cursor, or a cursor that
            // cannot reach the position, is reported as an illegal state.
            if (!mDataValid) {
                throw new IllegalStateException("this should only be called when the cursor is valid");
            }
            if (position < mCursor.getCount() && !mCursor.moveToPosition(position)) {
                throw new IllegalStateException("couldn't move cursor to position " + position);
            }
            View v;
            MessageViewHolder holder;
            if (convertView == null) {
                v = myNewView(mContext, mCursor, parent);
                holder = new MessageViewHolder();
                holder.frontView = v.findViewById(R.id.front);

                holder.starImg = (ImageView) v.findViewById(R.id.star_img);
                holder.todo_img = (ImageView) v.findViewById(R.id.todo_img);
                holder.subscribe_img = (ImageView) v.findViewById(R.id.subscribe_img);
                holder.unreadImg = (ImageView) v.findViewById(R.id.unread_img);
                holder.affixImg = (ImageView) v.findViewById(R.id.affix_img);
                holder.dateText = (TextView) v.findViewById(R.id.date_text);
                holder.previewText = (TextView) v.findViewById(R.id.preview_text);
                holder.addressText = (TextView) v.findViewById(R.id.address_text);
                holder.addrlayout = (LinearLayout) v.findViewById(R.id.addrlayout);
                holder.countText = (TextView) v.findViewById(R.id.count_text);

                holder.subjectText = (TextView) v.findViewById(R.id.subject_text);
                holder.divider = v.findViewById(R.id.divider);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (MessageViewHolder) v.getTag();
            }

            // The row height is recomputed for every row, new or recycled, because the preview
            // line setting is read again each time.
            setViewLayoutParam(v, holder.previewText);

            myBindView(holder, mContext, mCursor);

            return v;

        }

        /**
         * The height is 53.3 dip in pixels plus (line height + 7) per preview line, with at least
         * one line. For example, if 53.3 dip converts to 107 px, a line height of 40 and 2 lines
         * give 107 + 47 × 2 = 201 px.
         */
        private void setViewLayoutParam(View v, TextView previewText) {
            int lines = ThinkMailSDKManager.messageListPreviewLines();
            lines = Math.max(lines, 1);
            ViewGroup.LayoutParams p = v.getLayoutParams();
            p.height = UICommon.dip2px(MessageSearchFragment.this.mContext,53.3f) + ((previewText.getLineHeight() + 7) * lines);
            v.setLayoutParams(p);

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return null;
        }

        private View myNewView(Context context, Cursor cursor, ViewGroup parent) {
            View view = mInflater.inflate(R.layout.searh_list_item_layout, parent, false);

            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

        }

        private void myBindView(MessageViewHolder holder, Context context, Cursor cursor) {

            setChildViewValue(holder, cursor, context);

        }

        /**
         * Binds one row from fixed cursor columns. When the row's account is not configured
         * nothing is set, so a recycled view keeps its previous contents.
         */
        private void setChildViewValue(MessageViewHolder holder, Cursor cursor, Context context) {
            final Account account = getAccountFromCursor(cursor);
            if (account != null) {
                String fromList = cursor.getString(6);
                String toList = cursor.getString(7);
                int root = cursor.getInt(16);
                Address[] fromAddrs = Address.unpack(fromList);
                Address.unpack(toList);

                CharSequence displayName = mMessageHelper.getDisplayNameByEmail(account, fromAddrs);
                Long sentDate = cursor.getLong(4);
                CharSequence displayDate = DateUtils.getRelativeTimeSpanString(context, sentDate);
                // Removes spaces from the relative date and replaces the two literal characters,
                // with a dash for the first and nothing for the second, before the date is shown.
                displayDate = displayDate.toString().replace(" ", "").replace("月", "-").replace("日", "");
                int threadCount = 0;
                
                String subject = cursor.getString(3);

                String noSubjectStr = mContext.getString(com.evledex.thinkmail.R.string.general_no_subject);
                if (StringUtils.isNullOrEmpty(subject)) subject = noSubjectStr;

                boolean read = (cursor.getInt(9) == 1);
                boolean flagged = (cursor.getInt(10) == 1);
                 int todoflag = mCursor.getInt(19);
                boolean hasAttachments = (cursor.getInt(13) > 0);
                
                // Column 16 equal to 0 shows the subscription icon; openMessage uses the same
                // column to send such rows to the subscription screen.
                if (root == 0) {
                    holder.subscribe_img.setVisibility(View.VISIBLE);
                } else {
                    holder.subscribe_img.setVisibility(View.GONE);
                }
                // Margin, background and pressed state are reset on every bind, because rows are
                // recycled and may carry state from another message.
                setMarginsLeft(MARGINS_LEFT_UNSELECTED, holder.addrlayout);
                holder.frontView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_list_sel));
                holder.frontView.setPressed(false);
                holder.frontView.refreshDrawableState();
                // Read rows use the read color and normal weight; unread rows use the unread color
                // and a bold sender name.
                if (read) {
                    holder.unreadImg.setVisibility(View.INVISIBLE);
                    holder.addressText
                            .setTextColor(mContext.getResources().getColor(R.color.read_text_color));
                    holder.addressText.setTypeface(null, Typeface.NORMAL);
                    holder.subjectText.setTextColor(mContext.getResources().getColor(R.color.read_text_color));
                    holder.dateText.setTextColor(mContext.getResources().getColor(R.color.read_text_color));
                   
                } else {

                    holder.addressText.setTextColor(mContext.getResources().getColor(R.color.unread_text_color));
                    holder.addressText.setTypeface(null, Typeface.BOLD);
                    holder.subjectText
                            .setTextColor(mContext.getResources().getColor(R.color.unread_text_color));
                    holder.dateText
                            .setTextColor(mContext.getResources().getColor(R.color.unread_text_color));
                    
                    holder.unreadImg.setVisibility(View.INVISIBLE);
                }

                if (hasAttachments) {
                    holder.affixImg.setVisibility(View.VISIBLE);
                } else {
                    holder.affixImg.setVisibility(View.INVISIBLE);
                }
                if (flagged) {
                    holder.starImg.setVisibility(View.VISIBLE);
                } else {
                    holder.starImg.setVisibility(View.GONE);
                }
                // Column 19 value 1 shows the to-do icon and 2 the finished icon; any other value
                // hides it.
                if (todoflag == 1) {
                    holder.todo_img.setImageResource(R.drawable.img_todo);
                    holder.todo_img.setVisibility(View.VISIBLE);
                } else if (todoflag == 2) {
                    holder.todo_img.setImageResource(R.drawable.img_todofinish);
                    holder.todo_img.setVisibility(View.VISIBLE);
                } else {
                    holder.todo_img.setVisibility(View.GONE);
                }
                if (threadCount > 1) {
                    holder.countText.setText(Integer.toString(threadCount));
                    holder.countText.setVisibility(View.VISIBLE);
                } else {
                    holder.countText.setVisibility(View.INVISIBLE);
                }

                SpannableStringBuilder messageStringBuilder = new SpannableStringBuilder();
                String preview = cursor.getString(15);
                if (preview != null) {
                    messageStringBuilder.append(preview);

                }
                holder.previewText.setText(messageStringBuilder);
                // The preview gets at least one line, matching the minimum used in
                // setViewLayoutParam so the text fits the computed height.
                holder.previewText.setLines(Math.max(ThinkMailSDKManager.messageListPreviewLines(), 1));
                holder.addressText.setText(displayName);
                if (holder.subjectText != null) {
                        holder.subjectText.setText(subject);
                }
                holder.dateText.setText(displayDate);

            }
        }

        /**
         * The view's layout params must be RelativeLayout params, or the cast fails; only the left
         * margin changes, converted from dip to pixels.
         */
        private void setMarginsLeft(float left, View v) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
            lp.setMargins(UICommon.dip2px(mContext,left), lp.topMargin, lp.rightMargin, lp.bottomMargin);
            v.setLayoutParams(lp);
        }

        private void setDividerMarginsLeft(float left, View v) {
            LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) v
                    .getLayoutParams();
            lp.setMargins(UICommon.dip2px(mContext,left), lp.topMargin, lp.rightMargin, lp.bottomMargin);
            v.setLayoutParams(lp);
        }
    }

    /**
     * Holds the fragment through a weak reference, so queued messages and runnables do not keep a
     * destroyed fragment in memory, and each one does nothing once the fragment has been
     * collected.
     */
    static class MessageListHandler extends Handler {

        WeakReference<MessageSearchFragment> mFragment;

        public MessageListHandler(MessageSearchFragment fragment) {
            mFragment = new WeakReference<MessageSearchFragment>(fragment);
        }

        private static final int ACTION_FOLDER_LOADING = 1;

        private static final int ACTION_PROGRESS = 2;

        private static final int ACTION_REMOTE_SEARCH_FINISHED = 3;

        public void folderLoading(String folder, boolean loading) {
            android.os.Message msg = android.os.Message.obtain(this, ACTION_FOLDER_LOADING,
                    loading ? 1 : 0, 0, folder);
            sendMessage(msg);
        }

        public void progress(final boolean progress) {
            // arg1 carries the boolean as 1 or 0, and handleMessage turns it back with msg.arg1 ==
            // 1.
            android.os.Message msg = android.os.Message.obtain(this, ACTION_PROGRESS, progress ? 1 : 0, 0);
            sendMessage(msg);
        }

        public void remoteSearchFinished() {
            android.os.Message msg = android.os.Message.obtain(this, ACTION_REMOTE_SEARCH_FINISHED);
            sendMessage(msg);
        }

        /**
         * The three footer methods post runnables instead of sending messages, so they run in the
         * order they were posted along with the other queued work.
         */
        public void updateFooter(final String message) {
            post(new Runnable() {
                public void run() {
                    MessageSearchFragment fragment = mFragment.get();
                    if (fragment != null) {
                        fragment.updateFooter(message);
                    }
                }
            });
        }

        public void updateFooterBlack() {
            post(new Runnable() {
                public void run() {
                    MessageSearchFragment fragment = mFragment.get();
                    if (fragment != null) {
                        fragment.updateFooterTextColorBlack();
                    }
                }
            });
        }

        public void updateFooterBlue() {
            post(new Runnable() {
                public void run() {
                    MessageSearchFragment fragment = mFragment.get();
                    if (fragment != null) {
                        fragment.updateFooterTextColorBlue();
                    }
                }
            });
        }

        /**
         * The finished message is handled even when the fragment is detached, so the search handle
         * is still released; the progress message needs an attached activity.
         */
        @Override
        public void handleMessage(android.os.Message msg) {
            MessageSearchFragment fragment = mFragment.get();
            if (fragment == null) {
                return;
            }

            switch (msg.what) {

                case ACTION_REMOTE_SEARCH_FINISHED:
                    fragment.remoteSearchFinished();
                    break;
                default: {
                    Activity activity = fragment.getActivity();
                    if (activity == null) {
                        return;
                    }
                    switch (msg.what) {
                        case ACTION_PROGRESS:
                            fragment.progress(msg.arg1 == 1);
                            break;
                    }
                }
            }

        }
    }

    /**
     * Caches the row's child views in the row's tag so that recycled rows are bound without
     * further findViewById lookups.
     */
    class MessageViewHolder {
        public View frontView;
        public LinearLayout addrlayout;
        public View divider;
        public TextView subjectText;
        public TextView countText;
        public TextView addressText;
        public TextView previewText;
        public TextView dateText;
        public ImageView affixImg;
        public ImageView unreadImg;
        public ImageView starImg;
        public ImageView todo_img;
        public ImageView subscribe_img;
    }

}
