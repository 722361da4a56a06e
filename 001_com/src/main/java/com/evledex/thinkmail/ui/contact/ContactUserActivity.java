/*
 * Runs the contacts screen, either as a plain contact browser or, when started with
 * EXTRA_IS_FOR_SELECT_USER, as a picker whose choices live in the shared MailContactCache
 * singleton. onCreate reads the intent, picks the account and copies the cache into mChoseUsers.
 * It then builds the views and action bar and places ContactOrganizationFragment, whose common,
 * company and personal lists are tracked here in mIsCompany as "none", "company" or "person". A
 * search field takes the action bar's place; typing filters a ContactUserAdapter and hands it to
 * the organization fragment, and emptying the field restores that fragment's own adapter. Submit
 * keeps the cache as it is, while the exit branch of back and home first puts the copied selection
 * back; onStop drops adapters, icon caches and drawables, and onDestroy removes pending handler
 * work and the local-contact observer.
 */
package com.evledex.thinkmail.ui.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evledex.calendar.CalMainActivity;
import cn.evledex.calendar.CalThemeManager;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.mail.contact.LocalContact.logic.LocalContactMemoryCache;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContactCache;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactUserInfo;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.Halls;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.setting.AccountSettingInfo;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.view.CustomActionbarView;
import com.evledex.thinkmail.ui.view.MultipleTextView;
import com.suning.SNEmail.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The activity is its own click listener for every clickable view, all handled in onClick, and the
 * text watcher of the search field, handled in afterTextChanged.
 */
@SuppressLint("NewApi")
public class ContactUserActivity extends FragmentActivity implements View.OnClickListener, TextWatcher {

    public static String TAG = "ContactUserActivity";

    /**
     * Starts the screen in browse mode, because EXTRA_IS_FOR_SELECT_USER is not set. A null
     * account sends an empty host_address, which onCreate treats like a missing one and replaces
     * with the email of the current account.
     */
    public static void actionShowContactUserActivity(Context context,
            Account mAccount) {
        Intent i = new Intent(context, ContactUserActivity.class);
        i.putExtra("host_address", mAccount == null ? "" : mAccount.getEmail());
        context.startActivity(i);
    }

    /**
     * Intent key read in onCreate; true shows the bottom submit bar, switches to the selected
     * account and gives the action bar the picker title with a count.
     */
    public static String EXTRA_IS_FOR_SELECT_USER = "isForSelectUser";
    private CustomActionbarView mCustomActionBar;
    private View mActionBarView;

    private View mSearchView;
    private ImageView mClearImg;
    private ImageView mHallback;
    private EditText mEditText;
    private Context mContext;
    private View mTabBar;

    private View mBottomBar;
    private LinearLayout mMailBtn;
    private LinearLayout mContactBtn;
    private LinearLayout mNetworkDiskBtn;
    private LinearLayout mCalendarBtn;
    private LinearLayout mSettingBtn;
    private RelativeLayout mHallLeftLayout;//左侧菜单栏
    private RelativeLayout mContactAllLayout;//通讯录获取焦点布局

    private View mUserTabBar;
    private TextView mUserTabBarTitle;
    private View mUserTabBarLine;

    private View mOrganizationTabBar;
    private TextView mOrganizationTabBarTitle;
    private View mOrganizationTabBarLine;
    private LinearLayout mCompanyTopBar;
    private RelativeLayout mCompanyLayout;
    private RelativeLayout mPersonLayout;
    private RelativeLayout mPhoneLayout;

    private ContactUserFragment mContactUserFragment;
    private ContactOrganizationFragment mContactOrganizationFragment;
    private PersonalContactOrganizationFragment mPersonalContactOrganizationFragment;
    private MultipleTextView submit_tv;

    /**
     * Which list the organization fragment shows: "none" is the common view with the header bar,
     * while "company" and "person" are set by the header clicks in onClick. It goes back to "none"
     * from home or back, and it picks the search hint, the search adapter type and the way
     * afterTextChanged and recoverAdapter behave.
     */
    private String mIsCompany = "none";

    private ArrayList<ContactUserInfo> mSelectUsers = new ArrayList<ContactUserInfo>();
    private boolean mIsForSelectUser = false;

    List<String> mTitleBarData = new ArrayList<String>();
    private ContactUserAdapter mSearchCommonAdapter;
    private boolean mIsOurServer = false;

    /**
     * Stays true until the end of the first onResume, so the delayed adapter and observer setup
     * there runs once per activity instance.
     */
    private boolean isFirstIn = true;
    /**
     * Registered on the LocalContactMemoryCache singleton in the first onResume and removed in
     * onDestroy. It refreshes mSearchCommonAdapter each time the cache notifies its observers.
     */
    private Observer mLocalContactObserver;

    Account currentAccount;
    Preferences pre;
    private String mHostMail;
    /**
     * Stored here and exposed through the public getter and setter; this class itself never reads
     * or changes it.
     */
    private boolean hasRefreshRemoteOrganization = false;
    /**
     * Starts as user, but onCreate calls changeFragment(organization), which sets it to
     * organization. Only that branch of changeFragment assigns it.
     */
    private ContactFragmentType currentFragmentType = ContactFragmentType.user;

    /**
     * Copy of the MailContactCache contents taken in initData when the screen opens. The exit
     * paths of home and back clear the cache and refill it from this list, so picks made here are
     * dropped unless submit was used.
     */
    private List<MailContact> mChoseUsers = new ArrayList<MailContact>();
    /**
     * List from the "MailContacts" extra, passed unchanged to every ContactUserAdapter built here.
     * It is null when the extra is absent.
     */
    private ArrayList<MailContact> mcs;

    /**
     * Request codes: the first two are handled in onActivityResult, and LOCAL_CONTACT_ACTIVITY,
     * used for the phone-contacts screen, has no branch there and only reaches
     * super.onActivityResult.
     */
    public static final int REQUEST_FIST_CHAR_CODE = 1;
    public static final int REQUEST_FOR_ORGANIZATION_ID = 2;
    public final static int LOCAL_CONTACT_ACTIVITY = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and the no-title feature is requested before
        // setContentView, because the window applies both while it is built and inflated.
        setTheme(R.style.theme_blue);
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;

        Intent i = getIntent();
        mIsForSelectUser = i.getBooleanExtra(EXTRA_IS_FOR_SELECT_USER, false);
        mHostMail = i.getStringExtra("host_address"); // 接受hostMail

        mcs = i.getParcelableArrayListExtra("MailContacts");
        setContentView(R.layout.contact_fragments);

        // isContactsPersonal is a static flag on LibCommon, so this change is visible to the rest
        // of the app and not only to this screen.
        if (LibCommon.isOAMailType()) {
            LibCommon.isContactsPersonal = false;
        }

        mBottomBar = findViewById(R.id.bottom_bar);
        submit_tv = (MultipleTextView) findViewById(R.id.submit_tv);
        submit_tv.setOnClickListener(this);
        // The submit bar is only useful in picker mode. Its click listener is attached in both
        // modes, but the view is GONE when browsing.
        if (mIsForSelectUser) {
            mBottomBar.setVisibility(View.VISIBLE);
        } else {
            mBottomBar.setVisibility(View.GONE);
        }
        pre = Preferences.getPreferences(ThinkMailSDKManager.instance
                .getApplication());
        currentAccount = pre.getCurrentAccount();

        // In picker mode every later account check (menu entries, company header, calendar) uses
        // the selected account instead of the current one.
        if (mIsForSelectUser) {
            currentAccount = pre.getSelectAccount();
        }

        // Falls back to the account's own address when the intent gave none. This needs
        // currentAccount to be non-null at this point.
        if (TextUtils.isEmpty(mHostMail)) {
            mHostMail = currentAccount.getEmail();
        }
        // Order matters: initData copies the cache before anything can change it; initView finds
        // the views that initializeActionBar's home listener and changeFragment use;
        // changeFragment needs mCompanyTopBar to be found already.
        initData();
        initView();
        initializeActionBar();

        changeFragment(ContactFragmentType.organization);

        // Sets the first bar state. Since mIsCompany is still "none", the header bar is shown,
        // with the company entry only for accounts with company contacts.
        showSearview(false);
    }

    public boolean isFirstIn() {
        return isFirstIn;
    }

    /**
     * false shows the normal bar; true shows the search field. The header bar returns only in the
     * "none" view. This method checks currentAccount, so in picker mode it uses the selected
     * account, like the rest of the screen.
     */
    private void showSearview(boolean v) {
        if (!v) {

            Preferences pre = Preferences
                    .getPreferences(ThinkMailSDKManager.instance
                            .getApplication());
            Account currentAccount = this.currentAccount;
            // In company or person mode the header stays hidden, because those modes are entered
            // by clicking that header and left only through home or back.
            if (!mIsCompany.equals("none")) {
                mCompanyTopBar.setVisibility(View.GONE);
            } else {
                mCompanyTopBar.setVisibility(View.VISIBLE);
                if (LibCommon.isHaveCompanyContactsAccount(currentAccount)) {
                    mCompanyLayout.setVisibility(View.VISIBLE);
                } else {
                    mCompanyLayout.setVisibility(View.GONE);
                }
            }
            // The tab bar is hidden in both branches, so its selected state from changeTabBarState
            // is kept but never shown.
            mTabBar.setVisibility(View.GONE);


            mActionBarView.setVisibility(View.VISIBLE);
            mSearchView.setVisibility(View.GONE);
        } else {

            mTabBar.setVisibility(View.GONE);
            mCompanyTopBar.setVisibility(View.GONE);
            // INVISIBLE, not GONE, keeps the action bar's space reserved while the search view is
            // shown.
            mActionBarView.setVisibility(View.INVISIBLE);
            mSearchView.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        // Copies the shared selection as it was on entry; later edits go to the cache, not to this
        // copy.
        mChoseUsers.addAll(MailContactCache.getInstance());
    }

    /**
     * Finds and wires every view used later; the search field, clear icon and bars found here are
     * read by showSearview, onBackPressed and afterTextChanged, so this must run before them.
     */
    private void initView() {
        mHallLeftLayout = (RelativeLayout) findViewById(R.id.hall_left_layout);
        mHallback = (ImageView) findViewById(R.id.hall_left_back_btn);
        mMailBtn = (LinearLayout) findViewById(R.id.hall_left_mail);
        mContactBtn = (LinearLayout) findViewById(R.id.hall_left_contact);
        mNetworkDiskBtn = (LinearLayout) findViewById(R.id.hall_left_networkDisk);
        mCalendarBtn = (LinearLayout) findViewById(R.id.hall_left_calendar);
        mSettingBtn = (LinearLayout) findViewById(R.id.hall_left_setting);

        mContactAllLayout = (RelativeLayout) findViewById(R.id.contact_all_layout);
        mContactAllLayout.setVisibility(View.GONE);

        mCompanyTopBar = (LinearLayout) findViewById(R.id.contact_headerbar);
        mCompanyTopBar.setVisibility(View.GONE);

        mCompanyLayout = (RelativeLayout) findViewById(R.id.company_header);
        mPersonLayout = (RelativeLayout) findViewById(R.id.person_header);
        mPhoneLayout = (RelativeLayout) findViewById(R.id.phone_header);


        mHallback.setOnClickListener(this);
        mMailBtn.setOnClickListener(this);
        mContactBtn.setOnClickListener(this);
        mNetworkDiskBtn.setOnClickListener(this);
        mCalendarBtn.setOnClickListener(this);
        mSettingBtn.setOnClickListener(this);
        mContactAllLayout.setOnClickListener(this);
        mCompanyLayout.setOnClickListener(this);
        mPersonLayout.setOnClickListener(this);
        mPhoneLayout.setOnClickListener(this);
        // Three account kinds show the contact and calendar menu entries and all other accounts
        // hide them; the network-disk entry is hidden in all four branches.
        if (LibCommon.is139Server(currentAccount)) { // 139联系人
            mContactBtn.setVisibility(View.VISIBLE);
            mCalendarBtn.setVisibility(View.VISIBLE);
            mNetworkDiskBtn.setVisibility(View.GONE);
        } else if (LibCommon.isEvledexMail(currentAccount)) {
            mContactBtn.setVisibility(View.VISIBLE);
            mCalendarBtn.setVisibility(View.VISIBLE);
            mNetworkDiskBtn.setVisibility(View.GONE);
        } else if (LibCommon.isOAMailAccount(currentAccount)) {
            mContactBtn.setVisibility(View.VISIBLE);
            mCalendarBtn.setVisibility(View.VISIBLE);
            mNetworkDiskBtn.setVisibility(View.GONE);
        } else {
            mContactBtn.setVisibility(View.GONE);
            mCalendarBtn.setVisibility(View.GONE);

            mNetworkDiskBtn.setVisibility(View.GONE);
        }

        mCustomActionBar = (CustomActionbarView) findViewById(R.id.customActionbarView);

        findViewById(R.id.searchBtn).setOnClickListener(this);
        findViewById(R.id.cancel_text).setOnClickListener(this);

        mSearchView = findViewById(R.id.searchView);

        mActionBarView = findViewById(R.id.actionBarView);

        mClearImg = (ImageView) findViewById(R.id.clear_img);
        mClearImg.setVisibility(View.INVISIBLE);
        mClearImg.setOnClickListener(this);
        mEditText = (EditText) findViewById(R.id.search_edit);

        // Returning true consumes the Done action after hiding the keyboard; in every other case
        // false lets the input method's default handling run.
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Activity activity = (Activity) mContext;
                    if (activity != null && activity instanceof ThinkMailBaseActivity) {
                        ((ThinkMailBaseActivity) activity).hideSoft();
                        return true;
                    }
                }
                return false;
            }
        });

        mTabBar = findViewById(R.id.tabBarView);
        mUserTabBar = (LinearLayout) findViewById(R.id.userTabBar);
        mUserTabBarTitle = (TextView) findViewById(R.id.userTabBarTitle);
        mUserTabBarLine = findViewById(R.id.userTabBarLine);

        mOrganizationTabBar = (LinearLayout) findViewById(R.id.organizationTabBar);
        mOrganizationTabBarTitle = (TextView) findViewById(R.id.organizationTabBarTextView);
        mOrganizationTabBarLine = findViewById(R.id.organizationTabBarLine);
        mEditText.addTextChangedListener(this);
    }

    /**
     * addSelectUser and removeSelectUser change the shared cache directly, with no duplicate
     * check, and refresh the count on the submit button; updateSelectUser is the checked form.
     */
    public void addSelectUser(ContactUserInfo user) {
        MailContactCache.getInstance().add(user);
        setSelectUserNumTitle();
    }

    public void removeSelectUser(ContactUserInfo user) {
        MailContactCache.getInstance().remove(user);
        setSelectUserNumTitle();
    }

    public boolean containSelectUser(ContactUserInfo user) {
        return MailContactCache.getInstance().contains(user);
    }

    @Override
    protected void onResume() {
        // In picker mode the count is refreshed on each resume, so cache changes made while this
        // screen was paused appear in the label.
        super.onResume();

        if (mIsForSelectUser) {
            setSelectUserNumTitle();
        }
        if (isFirstIn) {
            /**
             * 延时加载
             */
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (currentFragmentType != ContactFragmentType.user) {
                        mSearchCommonAdapter = new ContactUserAdapter(ContactUserActivity.this,
                                mIsForSelectUser, mHostMail, mcs);
                        mSearchCommonAdapter
                                .setSeleteStatusChangeListener(new LocalContactAdapter.SeleteStatusChangeListener() {

                                    @Override
                                    public void onSeleteStatusChangeListener() {
                                        ContactUserActivity cua = (ContactUserActivity) mContext;
                                        if (cua != null) {
                                            cua.setSelectUserNumTitle();
                                        }

                                    }
                                });

                        mLocalContactObserver = new Observer() {
                                    @Override
                                    public void update(Observable arg0, Object arg1) {
                                        if (null != mSearchCommonAdapter) {
                                            mSearchCommonAdapter.notifyDataSetChanged();
                                        }
                                    }
                                };
                        // The observer is added before loadData, so a notification sent during the
                        // load reaches the adapter.
                        LocalContactMemoryCache.getInstance().addObserver(mLocalContactObserver);
                        LocalContactMemoryCache.getInstance().loadData();
                    }
                }
            }, 200);
        }

        // Cleared after scheduling, so later resumes skip the setup; pending runs are cancelled in
        // onDestroy.
        isFirstIn = false;
    }

    /**
     * Rebuilds mSearchCommonAdapter after 200 ms in ContactType.Contact mode, but only when the
     * current type is user; in any other state the posted runnable does nothing.
     */
    public void reloadSearchData() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (currentFragmentType == ContactFragmentType.user) {
                    mSearchCommonAdapter = new ContactUserAdapter(ContactUserActivity.this,
                            mIsForSelectUser, mHostMail, mcs);
                    mSearchCommonAdapter
                            .setSeleteStatusChangeListener(new LocalContactAdapter.SeleteStatusChangeListener() {

                                @Override
                                public void onSeleteStatusChangeListener() {
                                    ContactUserActivity cua = (ContactUserActivity) mContext;
                                    if (cua != null) {
                                        cua.setSelectUserNumTitle();
                                    }

                                }
                            });

                    if (mIsForSelectUser) {
                        mSearchCommonAdapter.changeContactType(ContactUserAdapter.ContactType.Contact, null);
                    } else {
                        if (mIsOurServer) {
                            mSearchCommonAdapter.changeContactType(ContactUserAdapter.ContactType.Contact, null);
                        } else {
                            mSearchCommonAdapter.changeContactType(ContactUserAdapter.ContactType.Contact, null);
                        }

                    }
                }
            }
        }, 200);
    }

    /**
     * 初始化ActionBar
     */

    private void initializeActionBar() {

        // isOurServer returns an int, and only 1 counts as true; mIsOurServer is read only in
        // reloadSearchData.
        if (currentAccount != null && currentAccount.isOurServer(pre) == 1) {
            mIsOurServer = true;
        } else {
            mIsOurServer = false;
        }

        // Both modes use the same bar type; the picker differs by its title and by showing the
        // selection count at once.
        if (mIsForSelectUser) {
            mCustomActionBar.setActionBarType(CustomActionbarView.ActionbarType.TYPE_HOME_TITLE);

            mCustomActionBar.setTitle(getString(R.string.choose_address));

            setSelectUserNumTitle();
        } else {

            mCustomActionBar.setActionBarType(CustomActionbarView.ActionbarType.TYPE_HOME_TITLE);

            mCustomActionBar.setTitle(getString(R.string.contact));
        }

        changeHomeImage();

        // Home has three cases in order. With the header hidden and the fragment present, it
        // returns from company or person view to the common view. In browse mode for OA mail it
        // toggles the left menu and its dismiss layer. Otherwise it restores the entry selection
        // and closes.
        mCustomActionBar.setHomeClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mContactOrganizationFragment && !mCompanyTopBar.isShown()) {
                    mCompanyTopBar.setVisibility(View.VISIBLE);
                    if (LibCommon.isHaveCompanyContactsAccount(currentAccount)) {
                        mCompanyLayout.setVisibility(View.VISIBLE);
                    } else {
                        mCompanyLayout.setVisibility(View.GONE);
                    }
                    mContactOrganizationFragment.changeToCommon();

                    mCustomActionBar.setTitle(getString(R.string.contact));
                    changeHomeImage();
                    mIsCompany = "none";
                } else if (LibCommon.isOAMailType() && !mIsForSelectUser) {
                    if (mHallLeftLayout.isShown()) {
                        mHallLeftLayout.setVisibility(View.GONE);
                        mContactAllLayout.setVisibility(View.GONE);
                    } else {
                        mHallLeftLayout.setVisibility(View.VISIBLE);
                        mContactAllLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    //返回时恢复进入时已选的联系人
                    MailContactCache.getInstance().clear();
                    MailContactCache.getInstance().addAll(mChoseUsers);

                    // The result intent has no extras; the selection itself stays in
                    // MailContactCache.
                    setResult(RESULT_OK, new Intent());
                    finish();
                    overridePendingTransition(0, R.anim.out_to_right);
                }
            }
        });


        mCustomActionBar.setTopLayoutClicklisten(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });
    }

    /**
     * In OA browse mode the home icon opens the left menu, so it gets the home drawable; in every
     * other case home closes or steps back, so it gets the back arrow. Each call passes a blue and
     * a purple variant to Common.getDrawable.
     */
    public void changeHomeImage() {
        if (LibCommon.isOAMailType() && !mIsForSelectUser) {
            mCustomActionBar.setHomeDrawable(Common.getDrawable(R.drawable.ic_actionbar_home_selector, R.drawable.ic_actionbar_home_selector_purple));
        } else {
            mCustomActionBar.setHomeDrawable(Common.getDrawable(R.drawable.ic_action_back_blue_selector, R.drawable.ic_action_back_purple_selector));
        }
    }

    /**
     * The count shown is the size of the shared cache, so it includes users picked before this
     * screen opened; for example, 3 cached entries plus 2 new picks shows 5.
     */
    public void setSelectUserNumTitle() {
        submit_tv.selNumChange(MailContactCache.getInstance().size(), false);
    }

    /**
     * For REQUEST_FIST_CHAR_CODE a null intent is ignored, an intent without extras switches to
     * organization, and one with extras switches to user and is forwarded to mContactUserFragment
     * when it exists. For REQUEST_FOR_ORGANIZATION_ID, no extras means user and extras go to the
     * personal fragment; super runs last in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FIST_CHAR_CODE) {
            if (data != null) {
                if (data.getExtras() == null) {
                    changeFragment(ContactFragmentType.organization);
                } else {
                    changeFragment(ContactFragmentType.user);
                    if (mContactUserFragment != null) {
                        mContactUserFragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }

        } else if (requestCode == REQUEST_FOR_ORGANIZATION_ID) {
            if (data != null && data.getExtras() == null) {
                changeFragment(ContactFragmentType.user);
            } else if (data != null && data.getExtras() != null && mPersonalContactOrganizationFragment != null) {
                mPersonalContactOrganizationFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The contains checks make this idempotent: selecting a user already in the cache, or
     * deselecting one that is not there, leaves the cache unchanged, and the count is refreshed
     * either way.
     */
    public void updateSelectUser(ContactUserInfo user, boolean isSelect) {
        MailContactCache cache = MailContactCache.getInstance();
        if (isSelect) {
            if (!cache.contains(user)) {
                cache.add(user);
            }
        } else {
            if (cache.contains(user)) {
                cache.remove(user);
            }
        }

        setSelectUserNumTitle();
    }

    public boolean isHasRefreshRemoteOrganization() {
        return hasRefreshRemoteOrganization;
    }

    public void setHasRefreshRemoteOrganization(boolean hasRefreshRemoteOrganization) {
        this.hasRefreshRemoteOrganization = hasRefreshRemoteOrganization;
    }

    /**
     * Keeps the title and underline of the two tabs mutually exclusive in their selected state;
     * other enum values change nothing.
     */
    private void changeTabBarState(ContactFragmentType type) {
        switch (type) {
            case user:
                mOrganizationTabBarTitle.setSelected(false);
                mOrganizationTabBarLine.setSelected(false);

                mUserTabBarTitle.setSelected(true);
                mUserTabBarLine.setSelected(true);

                break;

            case organization:
                mOrganizationTabBarTitle.setSelected(true);
                mOrganizationTabBarLine.setSelected(true);

                mUserTabBarTitle.setSelected(false);
                mUserTabBarLine.setSelected(false);

                break;

            default:
                break;
        }
    }

    /**
     * Only the organization case replaces the fragment container and records the type; for user,
     * only the tab selection changes. The organization fragment is created once and reused on
     * later calls.
     */
    private void changeFragment(ContactFragmentType type) {
        changeTabBarState(type);

        switch (type) {
            case organization:
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (mContactOrganizationFragment == null) {
                    mContactOrganizationFragment = ContactOrganizationFragment.newInstance(
                            mIsForSelectUser, mHostMail);
                }
                ft.replace(R.id.user_fragment, mContactOrganizationFragment);

                mCompanyTopBar.setVisibility(View.VISIBLE);
                if (LibCommon.isHaveCompanyContactsAccount(currentAccount)) {
                    mCompanyLayout.setVisibility(View.VISIBLE);
                } else {
                    mCompanyLayout.setVisibility(View.GONE);
                }

                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // commitAllowingStateLoss lets this run after the state is saved, for example from
                // onActivityResult, at the cost of the change possibly not being restored with
                // saved state.
                ft.commitAllowingStateLoss();
                currentFragmentType = type;
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // An open search is closed first. Clearing the text fires afterTextChanged, which also
        // restores the adapter, before recoverAdapter is called here.
        if (mSearchView.getVisibility() == View.VISIBLE) {

            mEditText.getEditableText().clear();
            recoverAdapter();
            hideSoft();
            showSearview(false);
        } else {

            // Same priority as the home button, except that in OA browse mode back leaves for the
            // hall screen instead of toggling the left menu.
            if (null != mContactOrganizationFragment && !mCompanyTopBar.isShown()) {
                mCompanyTopBar.setVisibility(View.VISIBLE);
                if (LibCommon.isHaveCompanyContactsAccount(currentAccount)) {
                    mCompanyLayout.setVisibility(View.VISIBLE);
                } else {
                    mCompanyLayout.setVisibility(View.GONE);
                }
                mContactOrganizationFragment.changeToCommon();

                mCustomActionBar.setTitle(getString(R.string.contact));
                changeHomeImage();
                mIsCompany = "none";
            } else if (LibCommon.isOAMailType() && !mIsForSelectUser) {
                Halls.actionHalls(mContext);
                finish();
                overridePendingTransition(0, R.anim.out_to_down);
            } else {
                //返回时恢复进入时已选的联系人
                MailContactCache.getInstance().clear();
                MailContactCache.getInstance().addAll(mChoseUsers);

                setResult(RESULT_OK, new Intent());
                finish();
                overridePendingTransition(0, R.anim.out_to_right);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The left-menu entries start their screen and finish this one, so only one of these
            // top-level screens stays in the back stack.
            case R.id.hall_left_back_btn:
                Halls.actionHalls(this);
                finish();
                overridePendingTransition(0, R.anim.out_to_down);
                break;
            case R.id.hall_left_mail:
                Accounts.actionAccounts(this);
                finish();
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_scale);
                break;
            // The contact entry points to this screen, so it only closes the menu.
            case R.id.hall_left_contact:
                if (mHallLeftLayout.isShown()) {
                    mHallLeftLayout.setVisibility(View.GONE);
                    mContactAllLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.hall_left_networkDisk:
                break;
            case R.id.hall_left_calendar:
                // The calendar opens only for two server kinds. The app's purple theme maps to the
                // calendar's PURPLE theme and any other theme to DEFAULT, and calendar credentials
                // are set from the account email before the start.
                if (LibCommon.is139Server(currentAccount)
                        || LibCommon.isOurHttpServer(currentAccount)) {
                    CalThemeManager mgr = CalThemeManager.getInstance(this);
                    mgr.getCalTheme();

                    CalThemeManager.CalTheme theme = Common.THEME_COLOR == R.style.theme_purple ? CalThemeManager.CalTheme.PURPLE : CalThemeManager.CalTheme.DEFAULT;
                    mgr.setCalTheme(theme);

                    Common.setCalendarSDKCredentials(mContext, currentAccount.getEmail());
                    Intent i = new Intent(this, CalMainActivity.class);
                    i.putExtra("isOA", true);
                    startActivityForResult(i, 200);
                    finish();
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_scale);
                }
                break;
            case R.id.hall_left_setting:
                AccountSettingInfo.actionAccountSettingInfo(this);
                finish();
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_scale);
                break;
            // Clearing keeps the search view and keyboard open, unlike cancel, which also hides
            // both.
            case R.id.clear_img:
                mEditText.getEditableText().clear();
                recoverAdapter();
                break;
            case R.id.cancel_text:
                mEditText.getEditableText().clear();
                hideSoft();
                showSearview(false);
                recoverAdapter();
                break;
            // Submit closes search and returns without touching the cache, so picks made on this
            // screen remain, unlike the back and home exits.
            case R.id.submit_tv: {
                mEditText.getEditableText().clear();
                recoverAdapter();
                hideSoft();
                showSearview(false);

                Intent intent = getDataForResult();

                setResult(RESULT_OK, intent);
                finish();
                break;
            }
            // A new adapter is built each time search opens, with its type taken from mIsCompany.
            // For example, after the company header was clicked, mIsCompany is "company", so the
            // company hint and ContactCompanySearch are used. Any other value leaves the adapter's
            // type unset.
            case R.id.searchBtn:
                showSearview(true);

                showSoft(mEditText);

                mSearchCommonAdapter = new ContactUserAdapter(ContactUserActivity.this, mIsForSelectUser, mHostMail, mcs);
                mSearchCommonAdapter
                        .setSeleteStatusChangeListener(new LocalContactAdapter.SeleteStatusChangeListener() {

                            @Override
                            public void onSeleteStatusChangeListener() {
                                ContactUserActivity cua = (ContactUserActivity) mContext;
                                if (cua != null) {
                                    cua.setSelectUserNumTitle();
                                }

                            }
                        });

                if (mIsCompany.equals("none")) {
                    mEditText.setHint("搜索");
                    mSearchCommonAdapter
                            .changeContactType(
                                    ContactUserAdapter.ContactType.ContactCommonSearch, null);
                } else if (mIsCompany.equals("company")) {
                    mEditText.setHint("搜索：企业通讯录");
                    mSearchCommonAdapter.changeContactType(
                            ContactUserAdapter.ContactType.ContactCompanySearch, null);
                } else if (mIsCompany.equals("person")) {
                    mEditText.setHint("搜索：个人通讯录");
                    mSearchCommonAdapter
                            .changeContactType(
                                    ContactUserAdapter.ContactType.ContactPersonSearch, null);
                }

                break;
            // The company and person headers hide the header bar and force the back arrow, so the
            // next home or back press returns to the common view. The mode is only recorded when
            // the organization fragment exists.
            case R.id.company_header:
                mCompanyTopBar.setVisibility(View.GONE);

                mCustomActionBar.setTitle(getString(R.string.contact_company));
                mCustomActionBar.setHomeDrawable(Common.getDrawable(R.drawable.ic_action_back_blue_selector, R.drawable.ic_action_back_purple_selector));

                if (null != mContactOrganizationFragment) {
                    mContactOrganizationFragment.changeToCompany();
                    mIsCompany = "company";
                }
                break;

            case R.id.person_header:
                mCompanyTopBar.setVisibility(View.GONE);
                mCustomActionBar.setTitle(getString(R.string.contact_personal));
                mCustomActionBar.setHomeDrawable(Common.getDrawable(R.drawable.ic_action_back_blue_selector, R.drawable.ic_action_back_purple_selector));

                if (null != mContactOrganizationFragment) {
                    mContactOrganizationFragment.changeToPersonal();
                    mIsCompany = "person";
                }
                break;

            // 本地联系人
            case R.id.phone_header: {
                Intent intent = new Intent(this, LocalContactActivity.class);
                intent.putExtra("mIsForSelectUser", mIsForSelectUser);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, LOCAL_CONTACT_ACTIVITY);
                break;
            }
            case R.id.contact_all_layout:
                // Acts as the dismiss layer behind the left menu; after hiding both it falls
                // through to default, which only breaks.
                if (mHallLeftLayout.isShown()) {
                    mHallLeftLayout.setVisibility(View.GONE);
                    mContactAllLayout.setVisibility(View.GONE);
                }
            default:
                break;
        }
    }

    /**
     * Builds the submit result, which carries no extras.
     */
    private Intent getDataForResult() {
        return new Intent();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // mContext is restored here because onStop clears it. If the search view was open, onStop
        // also dropped the adapter, so the search button path runs again to rebuild it with the
        // right type; the typed text is kept.
        mContext = this;
        if (mSearchView.getVisibility() == View.VISIBLE && null == mSearchCommonAdapter) {
            onClick(findViewById(R.id.searchBtn));
        }
    }

    @Override
    protected void onStop() {
        // Each adapter's head-icon cache is cleared before the adapter is dropped, so the icons
        // are released even if something else still holds the adapter. The catch lets super.onStop
        // run even if one of these steps throws.
        try {
            if (null != mContactUserFragment) {
                if (null != mContactUserFragment.mAdapter) {
                    mContactUserFragment.mAdapter.headIconsCache.clear();
                    mContactUserFragment.mAdapter.headIconsCache = null;

                    mContactUserFragment.mAdapter = null;
                }

                if (null != mContactUserFragment.mSearchAdapter) {
                    mContactUserFragment.mSearchAdapter.headIconsCache
                            .clear();
                    mContactUserFragment.mSearchAdapter.headIconsCache = null;

                    mContactUserFragment.mSearchAdapter = null;
                }
            }

            if (mContactOrganizationFragment != null) {
                if (mContactOrganizationFragment.mSearchCommonAdapter != null) {
                    mContactOrganizationFragment.mSearchCommonAdapter.headIconsCache
                            .clear();
                    mContactOrganizationFragment.mSearchCommonAdapter.headIconsCache = null;

                    mContactOrganizationFragment.mSearchCommonAdapter = null;
                }

                if (mContactOrganizationFragment.mCommonAdapter != null) {
                    mContactOrganizationFragment.mCommonAdapter.headIconsCache
                            .clear();
                    mContactOrganizationFragment.mCommonAdapter.headIconsCache = null;

                    mContactOrganizationFragment.mCommonAdapter = null;
                }

                if (mContactOrganizationFragment.mCompanyAdapter != null) {
                    mContactOrganizationFragment.mCompanyAdapter = null;
                }

                if (mContactOrganizationFragment.mPersonalAdapter != null) {
                    mContactOrganizationFragment.mPersonalAdapter = null;
                }

                if (mContactOrganizationFragment.mOrgAdapter != null) {
                    mContactOrganizationFragment.mOrgAdapter = null;
                }
            }

            if (mPersonalContactOrganizationFragment != null) {
                if (mPersonalContactOrganizationFragment.mAdapter != null) {
                    mPersonalContactOrganizationFragment.mAdapter.headIconsCache
                            .clear();
                    mPersonalContactOrganizationFragment.mAdapter.headIconsCache = null;

                    mPersonalContactOrganizationFragment.mAdapter = null;
                }

                if (mPersonalContactOrganizationFragment.mSearchAdapter != null) {
                    mPersonalContactOrganizationFragment.mSearchAdapter.headIconsCache
                            .clear();
                    mPersonalContactOrganizationFragment.mSearchAdapter.headIconsCache = null;
                    mPersonalContactOrganizationFragment.mSearchAdapter = null;
                }
            }

            if (null != mSearchCommonAdapter) {
                mSearchCommonAdapter.headIconsCache.clear();
                mSearchCommonAdapter.headIconsCache = null;

                mSearchCommonAdapter = null;
            }

            // Detaching drawable callbacks removes the drawable's reference back to its view
            // before the images are cleared.
            Drawable d = mClearImg.getDrawable();
            if (null != d) {
                d.setCallback(null);
            }
            mClearImg.setImageDrawable(null);
            mClearImg.setBackgroundDrawable(null);

            d = mHallback.getDrawable();
            if (null != d) {
                d.setCallback(null);
            }
            mHallback.setImageDrawable(null);
            mHallback.setBackgroundDrawable(null);

            mCustomActionBar.setHomeDrawable(null);

            // Until onRestart mContext is null. That is why the selection callbacks and the Done-key
            // handler check their cast context for null before using it.
            mContext = null;
            System.gc();
        } catch (Exception e) {
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null cancels every pending runnable, including the delayed setups from onResume
        // and reloadSearchData, so none run after destroy.
        mHandler.removeCallbacksAndMessages(null);
        if (null != mLocalContactObserver) {
            // The cache is a singleton, so without this removal it would keep referring to this
            // activity's observer and adapter.
            LocalContactMemoryCache.getInstance().deleteObserver(mLocalContactObserver);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty field hides the clear icon and restores the list; otherwise the shared search
        // adapter filters on the text and is put into the organization fragment. This needs
        // mSearchCommonAdapter, which the search button, onRestart and the first onResume build.
        if (TextUtils.isEmpty(mEditText.getText().toString())) {
            mClearImg.setVisibility(View.INVISIBLE);
            recoverAdapter();
        } else {
            mClearImg.setVisibility(View.VISIBLE);

            if (mIsCompany.equals("none")) {
                mSearchCommonAdapter
                        .getFilter()
                        .filter(mEditText.getText().toString());
                mContactOrganizationFragment
                        .changeToSearchAdapter(mSearchCommonAdapter);
            } else if (mIsCompany.equals("company")) {
                // 企业通讯录搜索时隐藏组织架构视图
                mContactOrganizationFragment.mOrgView.setVisibility(View.GONE);
                mSearchCommonAdapter
                        .getFilter()
                        .filter(mEditText.getText().toString());
                mContactOrganizationFragment
                        .changeToSearchAdapter(mSearchCommonAdapter);
            } else if (mIsCompany.equals("person")) {
                mSearchCommonAdapter
                        .getFilter()
                        .filter(mEditText.getText().toString());
                mContactOrganizationFragment
                        .changeToSearchAdapter(mSearchCommonAdapter);
            }
        }
    }

    // 恢复Adapter
    public void recoverAdapter() {

        if (currentFragmentType == ContactFragmentType.user) {
            mContactUserFragment
                    .recoverAdapter();
        } else {
            mContactOrganizationFragment
                    .recoverAdapter(mIsCompany);
        }
    }

    ;

    /**
     * The two fragment types: the tab bar state and recoverAdapter both switch on this value.
     */
    public enum ContactFragmentType {
        user, organization
    }

    private final LocalContactAdapter.SeleteStatusChangeListener mSeleteStatusChangeListener = new LocalContactAdapter.SeleteStatusChangeListener() {

        @Override
        public void onSeleteStatusChangeListener() {
            setSelectUserNumTitle();
        }
    };

    /**
     * Hides the keyboard using the window token of the focused view; with no focused view there is
     * no token, and nothing happens.
     */
    public void hideSoft() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    ;

    /**
     * Focus is requested first because the input method only shows for the focused view;
     * "input_method" is the value of Context.INPUT_METHOD_SERVICE.
     */
    public void showSoft(View view) {
        view.requestFocus();
        ((InputMethodManager) view.getContext().getSystemService("input_method"))
                .showSoftInput(view, 0);
    }

    /**
     * Created with the activity on the main thread, so its delayed runnables run on the UI thread
     * and can touch views and adapters.
     */
    Handler mHandler = new Handler();
}
