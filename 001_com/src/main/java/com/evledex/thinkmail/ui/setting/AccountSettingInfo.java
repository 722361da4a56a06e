/*
 * Drives the settings screen: it lists the stored mail accounts, lets the user pick a default
 * sender name, and edits app-wide options such as message count, preview lines, compose order,
 * notification switches, cache cleanup, gesture lock, version checks and feedback. onCreate loads
 * accounts through Preferences, builds the two account lists that the adapter and the
 * default-account chooser share, wires every row to onClick, and starts an alias refresh for
 * accounts that have none. Slow work (log packaging, feedback preparation, cache sizing and
 * clearing, alias replies) reports back through mHandler message codes, which update the progress
 * overlay, dialogs and lists. VersionUpdateManager callbacks hide the same overlay, and
 * onActivityResult reloads the lists or closes the screen depending on the result code.
 */
package com.evledex.thinkmail.ui.setting;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evledex.calendar.CalMainActivity;
import cn.evledex.calendar.CalThemeManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.VolleyError;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.FileManage;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.apptype.AppTypeManager;
import com.evledex.thinkmail.lib.commonutil.Debug;
import com.evledex.thinkmail.lib.commonutil.FileUtil;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.commonutil.TimeUtil;
import com.evledex.thinkmail.lib.commonutil.XZip;
import com.evledex.thinkmail.lib.httpmail.HttpMailController;
import com.evledex.thinkmail.lib.httpmail.control.BaseRequestControl;
import com.evledex.thinkmail.lib.httpmail.request.LoginRequestListener;
import com.evledex.thinkmail.lib.provider.CacheInfoManager;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.FolderList;
import com.evledex.thinkmail.ui.Halls;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.contact.ContactUserActivity;
import com.evledex.thinkmail.ui.dialog.SingleChooseCallback;
import com.evledex.thinkmail.ui.lockpattern.LockPatternActivity;
import com.evledex.thinkmail.ui.lockpattern.LockPatternUtils;
import com.evledex.thinkmail.ui.messagecompose.MessageCompose;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.setup.LoginActivity;
import com.evledex.thinkmail.ui.setup.RetrivePasswordActivity;
import com.evledex.thinkmail.ui.setup.SpinnerOption;
import com.evledex.thinkmail.ui.upgrade.manager.AppInstall;
import com.evledex.thinkmail.ui.util.ListViewUtil;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.util.UMStatUtil;
import com.evledex.thinkmail.ui.util.VersionUpdateManager;
import com.evledex.thinkmail.ui.view.BadgeView;
import com.evledex.thinkmail.ui.view.CorrectHeightListView;
import com.evledex.thinkmail.ui.view.DashedLine;
import com.evledex.thinkmail.ui.view.OnChangedListener;
import com.evledex.thinkmail.ui.view.SlipButton;
import com.evledex.thinkmail.ui.view.UnderlineButton;
import com.suning.SNEmail.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设置信息容器页面
 * @ClassName: AccountSettingInfo
 */
public class AccountSettingInfo extends ThinkMailBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, VersionUpdateManager.IVersionCheckListener {
	
	/**
	 * The first stored account, or null when there are none; it seeds the notification switches
	 * and gates the message-count row, while mCurrentAccount decides which side-panel entries
	 * appear.
	 */
	private Account mAccount;
	private UnderlineButton servicedesc;
	private ImageView mSettingHome;
	private static final String TAG = "AccountSettingInfo";
	/**
	 * Message codes handled by mHandler; worker threads and delayed runnables post them so view
	 * changes run on the handler's thread. ZIP_START and ZIP_FINISH bracket log packaging,
	 * FEED_BACK carries the composed feedback, REFRESH_VIEW reloads the account lists, and
	 * SHOW_CLEAR_CACHE and CLEAR_CACHE_FINISH drive the two steps of cache clearing.
	 */
	static final int MSG_ZIP_START = 0;
	static final int MSG_ZIP_FINISH = 1;
	static final int MSG_FEED_BACK = 2;
	static final int REFRESH_VIEW = 3;
	static final int SHOW_CLEAR_CACHE = 4;
	static final int CLEAR_CACHE_FINISH = 5;
	
	private View nondisturbancLayouts;

	private LinearLayout mSettingBtn;
	private LinearLayout mMailBtn;
	private LinearLayout mContactBtn;
	private LinearLayout mNetworkDiskBtn;
	private LinearLayout mCalendarBtn;
	private RelativeLayout mHallLeftLayout;
	private ImageView mHallback;
	private Account mCurrentAccount;

	private Account tempAccount;
	private TextView copyrightText;
	private TextView versionCodeText;
	private VersionUpdateManager mUpdateManager;
	private BadgeView mBadgeView;

	private Account[] accounts;
	/**
	 * Row maps for the account list (keys title, title2, title3, uuid); the adapter holds this
	 * same list object, so refreshes clear and refill it in place rather than replacing the
	 * reference.
	 */
	private List<Map<String, Object>> accountinfos;
	/**
	 * One entry per selectable display name (keys title and uuid); an account can contribute up to
	 * three entries, so positions here do not line up with account positions.
	 */
	private List<Map<String, String>> defaultAccountInfos;
	private CorrectHeightListView accountlistview;
	private SingleAccountAdapter mAdapter;
	/**
	 * Set to this activity in onCreate, but prepareFeedbackToSend reassigns it to whatever context
	 * it receives.
	 */
	private Context context;
	private RelativeLayout defaultaccountlayout;
	private DashedLine defaultAccountLine;
	private LinearLayout checkversionlayout;
	private RelativeLayout addAccountView;
	private LinearLayout previewlayout;
	private LinearLayout showemaillayout;
	private LinearLayout clearcachelayout;
	private SlipButton vibrateslip;
	private SlipButton soundslip;
	private SlipButton threadSlip;
	private SlipButton showHeadIconSlip;
	private SlipButton nondisslip;
	private LinearLayout vibrateLayout;
	private LinearLayout soundLayout;
	private LinearLayout threadModeLayout;
	private LinearLayout showHeadIconLayout;
	private TextView defaultaccounttxt;
	private TextView showemailtxt;
	private TextView previewtxt;
	private TextView writeHabitTxt;
	private LinearLayout writeHabitLayout;
	/**
	 * Holds the most recently shown single-choice dialog; each choice callback dismisses it
	 * through this field, so opening another dialog replaces the reference the earlier callback
	 * would use.
	 */
	private Dialog chooseDialog;
	private Dialog chooseskinDialog;
	/**
	 * Four message-count options; getShowEmailNumber and getEmailListItems match them by value,
	 * setShowEmailNumber by label.
	 */
	private SpinnerOption[] displayCounts;
	private LinearLayout feedbacklayout;
	private LinearLayout lockpatternlayout;
	private RelativeLayout mSettingAllLayout;
	/* 清理缓存的时间点（30天前） */
	private long curtime;
	/* 网络类型 */
	public final static int NETWORKTYPE_INVALID = 0; // 无网络
	/**
	 * Codes produced inside getNetWorkType and then turned into a label; INVALID is 0, which is
	 * also the starting value there, so a connected network that is neither Wi-Fi nor mobile is
	 * labelled the same as no network.
	 */
	public final static int NETWORKTYPE_WAP = 1; // 联网wap
	public final static int NETWORKTYPE_2G = 2; // 联网2g
	public final static int NETWORKTYPE_3G = 3; // 联网3g
	public final static int NETWORKTYPE_WIFI = 4; // 联网wifi

	/**
	 * Shared progress overlay: cache sizing and clearing, the version check and log packaging each
	 * set its message and show it, and their completion paths hide it.
	 */
	private RelativeLayout progressLay;
	private TextView mMessageView;
	private ProgressBar mProgressBar;

	/**
	 * 打开设置页面
	 * 
	 * @param context
	 */
    public static void actionAccountSettingInfo(Context context) {
        // No intent flags are added, so the screen opens on top of the caller like a plain launch.
        Intent i = new Intent(context, AccountSettingInfo.class);
        context.startActivity(i);
    }

    
    /**
     * OnCreate here also used to initialize all controls on the interface.
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here: the layout is set first, views are found and wired, accounts are
		// loaded before the lists and switches that read them, and the version listener is
		// registered near the end so its callbacks find the badge and overlay already built.
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		setContentView(R.layout.account_setting);
		// The same OA check later decides whether the top-left button toggles the side panel or
		// simply closes the screen.
		if(LibCommon.isOAMailType()){
			/* 禁止滑动返回 */
			mSwipeBackLayout.setEnableGesture(false);
		}
		
		mSettingHome = (ImageView) findViewById(R.id.setting_top_back);
		mHallLeftLayout = (RelativeLayout)findViewById(R.id.hall_left_layout);
		mHallback = (ImageView)findViewById(R.id.hall_left_back_btn);
		mMailBtn = (LinearLayout)findViewById(R.id.hall_left_mail);
		mContactBtn = (LinearLayout)findViewById(R.id.hall_left_contact);
		mNetworkDiskBtn = (LinearLayout)findViewById(R.id.hall_left_networkDisk);
		mCalendarBtn = (LinearLayout) findViewById(R.id.hall_left_calendar);
		mSettingBtn = (LinearLayout)findViewById(R.id.hall_left_setting);
		mSettingAllLayout = (RelativeLayout)findViewById(R.id.setting_all_layout);
		// The overlay starts hidden; the top button and panel taps show and hide it together with
		// the side panel.
		mSettingAllLayout.setVisibility(View.GONE);
		
		mSettingHome.setOnClickListener(this);
		mHallback.setOnClickListener(this);
		mMailBtn.setOnClickListener(this);
		mContactBtn.setOnClickListener(this);
		mNetworkDiskBtn.setOnClickListener(this);
		mCalendarBtn.setOnClickListener(this);
		mSettingBtn.setOnClickListener(this);
		mSettingAllLayout.setOnClickListener(this);
		//初始化顶部Item
		if(LibCommon.isOAMailType()){
			mSettingHome.setImageResource(
					Common.getDrawable(R.drawable.ic_actionbar_home_selector,
							R.drawable.ic_actionbar_home_selector_purple));
		}else{
			mSettingHome.setImageResource(
					Common.getDrawable(
							R.drawable.ic_action_back_blue_selector,
							R.drawable.ic_action_back_purple_selector));
		}
		
		mUpdateManager = VersionUpdateManager.getIntance();

		/* 注册安装广播接收器 */
		context = AccountSettingInfo.this;
		// The install receiver registered here is unregistered in onDestroy.
		AppInstall.getInstance(this).registerReceiver();
		// Cut-off timestamp thirty days before now, used to size and clear cached messages. The L
		// suffix keeps the product in long arithmetic: 30*24*60*60*1000 is 2,592,000,000, which
		// would overflow an int (maximum 2,147,483,647).
		curtime = System.currentTimeMillis() - 30 * 24 * 60 * 60 * 1000L;
		progressLay = (RelativeLayout) findViewById(R.id.progress_lay);
		mMessageView = (TextView) findViewById(R.id.progress_message);
		mMessageView.setText(context.getString(R.string.check_version_progress));
		mProgressBar = (ProgressBar) findViewById(R.id.progress_main);
		mProgressBar.setIndeterminate(true);
		progressLay.setVisibility(View.GONE);
		// Each option pairs a count with the label the user sees; the choice dialog returns the
		// label text, so later lookups match on label.
		displayCounts = new SpinnerOption[] {
				new SpinnerOption(50, getString(R.string.account_setup_options_mail_display_count_50)),
				new SpinnerOption(100, getString(R.string.account_setup_options_mail_display_count_100)),
				new SpinnerOption(250, getString(R.string.account_setup_options_mail_display_count_250)),
				new SpinnerOption(500, getString(R.string.account_setup_options_mail_display_count_500)), };
		Preferences pref = Preferences.getPreferences(this);
		// Accounts are reloaded from storage before being read; with none, mAccount stays null,
		// which skips the count text and the switch initialisation below.
		pref.loadAccounts();
		accounts = pref.getAccounts();
		if (accounts.length > 0) {
			mAccount = accounts[0];
		} else {
			mAccount = null;
		}
		
		mCurrentAccount = pref.getCurrentAccount();
		// The contacts and calendar buttons show only for 139, Evledex and own-HTTP-server
		// accounts. The network-disk button is hidden in every case.
		if(LibCommon.is139Server(mCurrentAccount)){
			mContactBtn.setVisibility(View.VISIBLE);
			mCalendarBtn.setVisibility(View.VISIBLE);
			mNetworkDiskBtn.setVisibility(View.GONE);
		}else if(LibCommon.isEvledexMail(mCurrentAccount)){
			mContactBtn.setVisibility(View.VISIBLE);
			mCalendarBtn.setVisibility(View.VISIBLE);
			mNetworkDiskBtn.setVisibility(View.GONE);
		}else if(LibCommon.isOurHttpServer(mCurrentAccount)){
			mContactBtn.setVisibility(View.VISIBLE);
			mCalendarBtn.setVisibility(View.VISIBLE);
			mNetworkDiskBtn.setVisibility(View.GONE);
		}else{
			mContactBtn.setVisibility(View.GONE);
			mCalendarBtn.setVisibility(View.GONE);
			mNetworkDiskBtn.setVisibility(View.GONE);
		}
		
		accountlistview = (CorrectHeightListView) findViewById(R.id.accountlistview);
		// getData and getDefaultData each reload accounts themselves; the first list feeds the
		// adapter, the second the default-account chooser.
		accountinfos = getData();
		defaultAccountInfos = getDefaultData();
		mAdapter = new SingleAccountAdapter(context, accountinfos);
		accountlistview.setAdapter(mAdapter);
		// The helper sizes the list from its children, then refreshAccountListHeight replaces that
		// height with a fixed 56dp per row.
		new ListViewUtil().setListViewHeightBasedOnChildren(accountlistview);
		accountlistview.setOnItemClickListener(this);
		refreshAccountListHeight();
		defaultaccountlayout = (RelativeLayout) findViewById(R.id.defaultaccountlayout);
		defaultAccountLine= (DashedLine) findViewById(R.id.default_account_line);
		defaultaccounttxt = (TextView) findViewById(R.id.defaultaccounttxt);
		defaultaccountlayout.setOnClickListener(this);
		// refreshDefaultAccount may hide the row when fewer than two names exist, but the app-type
		// check just after sets its visibility again, so within onCreate that check decides; the
		// dashed line keeps whatever refreshDefaultAccount set.
		refreshDefaultAccount();
		if(LibCommon.isOAMailType()||LibCommon.isSuNingMailType()){
			defaultaccountlayout.setVisibility(View.VISIBLE);
		}else{
			defaultaccountlayout.setVisibility(View.GONE);
		}
		addAccountView = (RelativeLayout) findViewById(R.id.add_account_layout);
		addAccountView.setOnClickListener(this);
		showemailtxt = (TextView) findViewById(R.id.showemailtxt);
		if (mAccount != null) {
			String strNumber = getShowEmailNumber();
			// An empty result means the stored count matched no option, so the first option's
			// label is shown.
			if (strNumber != null && !strNumber.equalsIgnoreCase("")) {
				showemailtxt.setText(strNumber);
			} else {
				showemailtxt.setText(displayCounts[0].label);
			}
		}
		showemaillayout = (LinearLayout) findViewById(R.id.showemaillayout);
		showemaillayout.setOnClickListener(this);
		previewtxt = (TextView) findViewById(R.id.previewtxt);
		previewtxt.setText(""
                + ThinkMailSDKManager.messageListPreviewLines() + context.getString(R.string.lines));
		previewlayout = (LinearLayout) findViewById(R.id.previewlayout);
		previewlayout.setOnClickListener(this);
		writeHabitTxt = (TextView) findViewById(R.id.write_habit_txt);
		writeHabitTxt.setText(getWriteHabitText(ThinkMailSDKManager.getWriteHabit()));
		writeHabitLayout = (LinearLayout) findViewById(R.id.write_habit_layout);
		writeHabitLayout.setOnClickListener(this);
		checkversionlayout = (LinearLayout) findViewById(R.id.checkversionlayout);
		checkversionlayout.setOnClickListener(this);
		clearcachelayout = (LinearLayout) findViewById(R.id.clearcachelayout);
		clearcachelayout.setOnClickListener(this);
		// The badge is anchored to the check-version row; its visibility is set right away from
		// the update manager's current state.
		mBadgeView = new BadgeView(this, checkversionlayout);
		mBadgeView.setBackgroundResource(R.drawable.icon_new_version);
		mBadgeView.setBadgePosition(6);
		updateVersionIcon(mUpdateManager.hasNewVersion());
		copyrightText = (TextView) findViewById(R.id.copyright_text);
		versionCodeText = (TextView) findViewById(R.id.version_code_text);
		copyrightText.setText(getString(AppTypeManager.getCopyRight()));
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			// Version text depends on app type: one of two fixed prefixes or the app name, each
			// followed by V and the package versionName. If the package lookup fails, the text
			// stays as the layout set it and only a log line is written.
			if(AppTypeManager.getAppName().equalsIgnoreCase(
    				getString(R.string.app_name_suningmail))){
			versionCodeText.setText("ExampleApp V"+packInfo.versionName);
			}else if(LibCommon.isSuNingWorkMailType()){
				versionCodeText.setText("ExampleWork V"+packInfo.versionName);
			}else{
				versionCodeText.setText(AppTypeManager.getAppName()+" "
						+ "V" + packInfo.versionName);
			}
		} catch (PackageManager.NameNotFoundException e1) {
			LogUtil.e(TAG, e1.getMessage());
		}

		/* ---------提醒设置布局--begin------------ */
		soundLayout = (LinearLayout) findViewById(R.id.sound_layout);
		threadModeLayout = (LinearLayout) findViewById(R.id.thread_layout);
		showHeadIconLayout = (LinearLayout) findViewById(R.id.headicon_layout);
		vibrateLayout = (LinearLayout) findViewById(R.id.vibrate_layout);
		
		vibrateslip = (SlipButton) findViewById(R.id.vibrateslip);
		soundslip = (SlipButton) findViewById(R.id.soundslip);
		threadSlip = (SlipButton) findViewById(R.id.thread_slip);
		showHeadIconSlip = (SlipButton) findViewById(R.id.headicon_slip);
		nondisslip = (SlipButton) findViewById(R.id.nondisslip);
		
		nondisturbancLayouts = (RelativeLayout) findViewById(R.id.nondisturbanc_layouts);
		/* setOnClickListener */
		soundLayout.setOnClickListener(this);
		threadModeLayout.setOnClickListener(this);
		showHeadIconLayout.setOnClickListener(this);
		vibrateLayout.setOnClickListener(this);
		nondisturbancLayouts.setOnClickListener(this);

		// Each switch listener first updates its own display, then writes the new state to every
		// non-null account and saves each one, so the switches act as global settings even though
		// their initial states come from mAccount alone.
		soundslip.SetOnChangedListener(new OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState, int index) {
				
				soundslip.setStatus(CheckState);
				if (accounts != null && accounts.length > 0) {
					for (Account a : accounts) {
						if (a != null) {
							
							a.getNotificationSetting().setRing(CheckState);
							a.save(Preferences.getPreferences(AccountSettingInfo.this));
							
						}
					}
				}

			}
		}, 0);
		// Thread mode is a single app-wide value: saveThreadMode writes the same value once per
		// account in this loop, and each account is saved after it.
		threadSlip.SetOnChangedListener(new OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState, int index) {
				threadSlip.setStatus(CheckState);
				if (accounts != null && accounts.length > 0) {
					for (Account a : accounts) {
						if (a != null) {
							// save new threadMode
							LibCommon.saveThreadMode(AccountSettingInfo.this, CheckState);
							a.save(Preferences.getPreferences(AccountSettingInfo.this));
						}
					}
				}

			}
		}, 0);
		// The head-icon choice is not stored on accounts: it sets the static Common.IS_HEAD and
		// commits the boolean headicon in the data preferences, once per non-null account. With no
		// accounts nothing is written.
		showHeadIconSlip.SetOnChangedListener(new OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState, int index) {
				showHeadIconSlip.setStatus(CheckState);
				if (accounts != null && accounts.length > 0) {
					for (Account a : accounts) {
						if (a != null) {

							Common.IS_HEAD = CheckState;
							SharedPreferences.Editor sharedata = context.getSharedPreferences(
									"data", 0).edit();
							sharedata.putBoolean("headicon", CheckState);
							sharedata.commit();
						}
					}
				}
			}
		}, 0);

		// Vibrate is stored in each account's notification setting and saved after every change.
		vibrateslip.SetOnChangedListener(new OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState, int index) {
				vibrateslip.setStatus(CheckState);
				for (Account a : accounts) {
					if (a != null) {
						a.getNotificationSetting().setVibrate(CheckState);
						a.save(Preferences.getPreferences(AccountSettingInfo.this));
						
					}
				}

			}
		}, 0);
		// Quiet mode (setQueit) goes to every account's notification setting in the same way.
		nondisslip.SetOnChangedListener(new OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState, int index) {
				nondisslip.setStatus(CheckState);
				
				if (accounts != null && accounts.length > 0) {
					for (Account a : accounts) {
						if (a != null) {
							
							a.getNotificationSetting().setQueit(CheckState);
							a.save(Preferences.getPreferences(AccountSettingInfo.this));
							
						}
					}
				}

			}
		}, 0);

		// Initial switch states: ring, vibrate and quiet come from the first account only, thread
		// mode from LibCommon and the head icon from the static flag. With no accounts the
		// switches keep their layout defaults.
		if (mAccount != null) {
			boolean isRing = mAccount.getNotificationSetting().shouldRing();
			boolean isVibrate = mAccount.getNotificationSetting().shouldVibrate();
			boolean isQueit = mAccount.getNotificationSetting().isQueit();
			boolean isThreadMode = LibCommon.getThreadMode(this);
			soundslip.setStatus(isRing);
			vibrateslip.setStatus(isVibrate);
			nondisslip.setStatus(isQueit);
			threadSlip.setStatus(isThreadMode);
			showHeadIconSlip.setStatus(Common.IS_HEAD);
			
		}
		/* ---------提醒设置布局---end-------- */
		// 意见反馈
		feedbacklayout = (LinearLayout) findViewById(R.id.feedbacklayout);
		feedbacklayout.setOnClickListener(this);
		//手势密码
		lockpatternlayout = (LinearLayout) findViewById(R.id.lockpatternlayout);
		lockpatternlayout.setOnClickListener(this);
		
		servicedesc = (UnderlineButton) findViewById(R.id.servicedesc);
		servicedesc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				ServiceDesc.actionServiceDesc(AccountSettingInfo.this, true);
			}
		});
		
		// The service description link is shown for one app type and hidden for all others.
		if(LibCommon.isSuNingMailType()){
			servicedesc.setVisibility(View.VISIBLE);
		}else{
			servicedesc.setVisibility(View.GONE);
		}
		/* 注册监听器 */
		mUpdateManager.addUpgradeCheckListener(this);
		synchronousAlias();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 同步别名
	 */
	private void synchronousAlias(){
		// Failures while starting the requests are swallowed; the replies arrive later in
		// callbacks that run outside this try.
		try{
			Preferences pref = Preferences.getPreferences(this);
			Account[] actinfos = pref.getAccounts();
			if(actinfos != null){
				for(int i = 0 ;i<actinfos.length; i++){
					final Account tempAccount = actinfos[i];
					// Only accounts whose alias is null, empty or the text null are refreshed,
					// each with its own login request; tempAccount is final so the callbacks
					// capture that account.
					if (tempAccount != null
							&& (tempAccount.getAlias() == null
									|| tempAccount.getAlias().equalsIgnoreCase("") || tempAccount
									.getAlias().equalsIgnoreCase("null"))) {
						HttpMailController.getInstance(this).requestLogin(this, tempAccount,
								new LoginRequestListener() {
									@Override
									public void onLoginResponse(HashMap<String, String> responseparameters) {
												// A non-empty sid is treated as a successful login;
												// without it nothing is changed.
												String sid = responseparameters.get("sid");
												if (!TextUtils.isEmpty(sid)) {
													String mobileNumber = responseparameters.get("mobileNumber");
													String truename = responseparameters.get("trueName");
													final String email = tempAccount.getEmail();
													int pos = email.indexOf("@");
													final String alias = email.substring(0, pos);
													final String suffix = email.substring(pos);
													try{
														// When the server returns a real trueName, it
														// becomes the account name, and if the default
														// signature still holds the stock sent-with phrase,
														// the name is placed in front of that phrase. Errors
														// here are ignored so the alias request still runs.
														if(truename != null&&!truename.equalsIgnoreCase("")&&!truename.equalsIgnoreCase("null")){
															tempAccount.setName(truename);
															String defaultsign = LibCommon.getDefaultSign(tempAccount);
															if(defaultsign.contains("Best Regards,\n使用"+LibCommon.getAppName()+"发送")){
																tempAccount.setSignInfo(defaultsign.replace("使用"+LibCommon.getAppName()+"发送", (truename==null)?""
				                                                        +" 使用"+LibCommon.getAppName()+"发送":truename+" 使用"+LibCommon.getAppName()+"发送"));
															}
															tempAccount.save(Preferences.getPreferences(AccountSettingInfo.this));
														}
													}catch(Exception e){}
													
													// The alias request goes through the
													// application-level controller; its Observer
													// receives a BaseRequestControl.Result.
													HttpMailController.getInstance(ThinkMailSDKManager.instance.getApplication())
													.requestAlias(AccountSettingInfo.this, tempAccount,email,  new Observer() {
                                                        @Override
                                                        public void update(Observable observable, Object data) {
                                                            final BaseRequestControl.Result result = (BaseRequestControl.Result) data;
                                                            try {
                                                                if (result.isSuc()) {
                                                                    JSONObject jsonObj = new JSONObject((String) result.getData());
                                                                    JSONArray getaliaslist = (JSONArray) jsonObj.get("var");
                                                                    String strAlias = "";
                                                                    String strInfos = "";
                                                                    for (int i = 0; i < getaliaslist.length(); i++) {
                                                                        String s = getaliaslist.getString(i);
                                                                        strInfos += s +
                                                                                suffix + ";";
                                                                        if (!LibCommon.isNumeric(s) && strAlias.equalsIgnoreCase("")) {
                                                                            strAlias = s;
                                                                        }
                                                                    }
                                                                    // If every entry is numeric, the first entry is
                                                                    // used; an empty list leaves the alias empty.
                                                                    if (strAlias == null | strAlias.equalsIgnoreCase("") | strAlias.equalsIgnoreCase("null")) {
                                                                        if (getaliaslist.length() > 0) {
                                                                            strAlias = getaliaslist.getString(0);
                                                                        } else {
                                                                            strAlias = "";
                                                                        }
                                                                    }
                                                                    if (strAlias == null || strAlias.equalsIgnoreCase("") || strAlias.equalsIgnoreCase("null")) {
                                                                        tempAccount.setAlias("");
                                                                    } else {
                                                                        tempAccount.setAlias(strAlias + suffix);
                                                                    }
                                                                    tempAccount.setAllAliasInfos(strInfos);
                                                                    tempAccount.save(Preferences.getPreferences(AccountSettingInfo.this));
                                                                    // The list refresh is routed through mHandler as
                                                                    // REFRESH_VIEW, which reloads both account lists and
                                                                    // the default name.
                                                                    Message msg = new Message();
                                                                    msg.what = REFRESH_VIEW;
                                                                    mHandler.sendMessage(msg);
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
													    }
													});
												}
										}

									@Override
									public void onLoginErrorResponse(VolleyError volleyError) {
										
									}

									// When login needs a verification code, an ordered broadcast
									// with PASSWORD_CHANGE_ACTION and the account address is sent
									// from the application context; errors are ignored. The
									// login-error callback does nothing.
									@Override
									public void onLoginSpNeedVerifyCode() {
										try{
				    						Context context = ThinkMailSDKManager.instance.getApplication().getApplicationContext();
				                        	Intent intent=new Intent();
				                        	intent.setAction(LibCommon.PASSWORD_CHANGE_ACTION);
				                        	intent.putExtra("account", tempAccount.getEmail());
								            context.sendOrderedBroadcast(intent,null);
				    					}catch(Exception e){
				    						
				    					}
									}
								});
					
					}
						
				}
			}
		}catch(Exception e){
			
		}
		
	}

	/** 数据默认账户 */
	private List<Map<String, String>> getDefaultData() {
		// Builds the default-account choices. For one app type only accounts passing LibCommon's
		// account check are included, each with its primary display name only; otherwise each
		// account adds up to three entries, one per display name that is non-null, non-empty and
		// not the text null. Example: an account with an address and an alias but no third name
		// gives two entries sharing one uuid.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Preferences pref = Preferences.getPreferences(this);
		pref.loadAccounts();
		Account[] accounts = pref.getAccounts();
		for (int i = 0; i < accounts.length; i++) {

			String email = LibCommon.getAccountDisplayName(accounts[i]);
			String uuid = accounts[i].getUuid();
			String email2 = LibCommon.getAccountDisplayName2(accounts[i], email);
			String email3 = LibCommon.getAccountDisplayName3(accounts[i], email,email2);
			if(LibCommon.isSuNingMailType()){
				if(LibCommon.isSuningAccount(accounts[i])){
					if(email!=null){
						if(!email.equalsIgnoreCase("")&&!email.equalsIgnoreCase("null")){
							Map<String, String> map = new HashMap<String, String>();
							map.put("title", email);
							map.put("uuid", uuid);
							list.add(map);
						}
					}
				}
			}else{
				if(email!=null){
					if(!email.equalsIgnoreCase("")&&!email.equalsIgnoreCase("null")){
						Map<String, String> map = new HashMap<String, String>();
						map.put("title", email);
						map.put("uuid", uuid);
						list.add(map);
					}
				}
				if(email2!=null){
					if(!email2.equalsIgnoreCase("")&&!email2.equalsIgnoreCase("null")){
						Map<String, String> map = new HashMap<String, String>();
						map.put("title", email2);
						map.put("uuid", uuid);
						list.add(map);
					}
				}
				if(email3!=null){
					if(!email3.equalsIgnoreCase("")&&!email3.equalsIgnoreCase("null")){
						Map<String, String> map = new HashMap<String, String>();
						map.put("title", email3);
						map.put("uuid", uuid);
						list.add(map);
					}
				}
			}
		}

		return list;
	}
	
	/**
	 * Hides the row and its dashed line when fewer than two names exist, since there is nothing to
	 * choose between; otherwise shows the row and leaves the line as it is.
	 */
	private void refreshDefaultAccount(){
		defaultaccounttxt.setText(defaultAccountName());
		if (defaultAccountInfos.size() < 2) {
			defaultaccountlayout.setVisibility(View.GONE);
			defaultAccountLine.setVisibility(View.GONE);
		} else {
			defaultaccountlayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void refreshAccountListHeight(){
		ViewGroup.LayoutParams params = accountlistview.getLayoutParams();
		// Fixed 56dp per row: with three accounts on a screen where 56dp is 112px, the list is
		// 336px tall. An empty list gets height 0.
		params.height = UICommon.dip2px(context, 56) * accountinfos.size();
		accountlistview.setLayoutParams(params);
	}
	
	/**
	 * 0 maps to text-first; any other value, 1 included, maps to contact-first.
	 */
	private String getWriteHabitText(int writeHabit){
		return writeHabit == 0 
				? getString(R.string.choose_text_first)
						: getString(R.string.choose_contact_first);
	}
	
    /**
     * Returns the label of the option whose value equals the SDK's footer count, or an empty
     * string when nothing matches or there is no account. Example: a stored count of 250 returns
     * the third label.
     */
    private String getShowEmailNumber() {
        String result = "";
        if (mAccount != null) {
            int count = ThinkMailSDKManager.messageListFooterDisplayCount();
            for (int i = 0; i < displayCounts.length; i++) {
                SpinnerOption so = displayCounts[i];
                if (so.value.equals(count)) {
                    result = displayCounts[i].label;
                }
            }
        }
        return result;
    }

	/** 数据设置账户 */
	private List<Map<String, Object>> getData() {
		// One row per stored account in storage order; all three display names are stored even
		// when null, and onItemClick reads title and uuid back by position.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Preferences pref = Preferences.getPreferences(this);
		pref.loadAccounts();
		Account[] accounts = pref.getAccounts();
		for (int i = 0; i < accounts.length; i++) {

			Map<String, Object> map = new HashMap<String, Object>();
			String email = LibCommon.getAccountDisplayName(accounts[i]);
			String email2 = LibCommon.getAccountDisplayName2(accounts[i], email);
			String email3 = LibCommon.getAccountDisplayName3(accounts[i], email,email2);
		
			map.put("title", email);
			map.put("title2", email2);
			map.put("title3", email3);
			map.put("uuid", accounts[i].getUuid());
			list.add(map);
		}

		return list;
	} 

	/**
	 * action for home button.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes with a slide animation; other items go to the superclass and its result is
		// returned.
		boolean itemClicked = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.in_from_left_scale, R.anim.out_to_right);
			break;
		default:
			itemClicked = super.onOptionsItemSelected(item);
			break;
		}

		return itemClicked;
	}

	/**
	 * 打包数据目录和手机信息，完成后通过邮件发送
	 */
	public void copyDataFolderToSdcard() {
		// Runs on a new thread because it copies directories and builds a zip, and reaches the UI
		// only through mHandler. One timestamp names every temporary path, so the phone-info file,
		// both copies, the zip and the path sent with MSG_ZIP_FINISH all refer to the same set.
		new Thread(new Runnable() {
			public void run() {
				mHandler.sendEmptyMessage(MSG_ZIP_START);
				// The parent of the cache directory is the app's own data directory; it and the
				// external data folder are copied under the feedback temp folder before zipping.
				File srcDataDolder = getCacheDir().getParentFile();
				File srcSdcardDataFilder = FileUtil.getSdcardDataFolder();
				String time = TimeUtil.getCurrentTime1();
				try {
					// Old temporary feedback files are cleared first; savePhoneData runs here, off
					// the main thread, because it makes a network request.
					FileUtil.clearTempFile();
					//将手机和版本信息保存到手机
					savePhoneData(time);
					FileUtil.copyDirectiory(srcDataDolder.getPath(),
							FileUtil.getTempFeedBackDataFolder(time).getPath());
					FileUtil.copyDirectiory(srcSdcardDataFilder.getPath(),
							FileUtil.getTempFeedBackSdcardDataFolder(time)
									.getPath());
					XZip.ZipFolder(FileUtil.getTempFeedBackFolder(time)
							.getPath(), FileUtil.getTempFeedBackZipPathName(time));
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// MSG_ZIP_FINISH is sent even after an exception, so the overlay is hidden and the
				// compose screen receives the expected zip path in every case.
				Message msg = new Message();
				msg.what = MSG_ZIP_FINISH;
				Bundle b = new Bundle();
				b.putString("path", FileUtil.getTempFeedBackZipPathName(time));
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	
    /**
     * Gathers device and network details on a worker thread, fills the feed_back_content format
     * with OS release, model, manufacturer, carrier label, network label and app version, and
     * posts the result as MSG_FEED_BACK with the context in msg.obj. The context must be an
     * Activity because the handler casts it to run the transition.
     */
    public void prepareFeedbackToSend(Context context) {
        this.context = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo(); // current network
                    PackageManager pm = context.getPackageManager();
                    PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
                    String versionName = pinfo.versionName;
                    String feed_back_content = context.getResources()
                            .getString(R.string.feed_back_content);
                    feed_back_content = String.format(feed_back_content, "Android "
                            + android.os.Build.VERSION.RELEASE, android.os.Build.MODEL,
                            android.os.Build.MANUFACTURER, getProvidersName(tm.getSubscriberId()),
                            getNetWorkType(networkInfo, tm.getNetworkType()), versionName);
                    String feed_back_subject = "[" + LibCommon.getAppName()+" Android]"
                            + context.getResources().getString(R.string.feed_back_subject);

                    // Each debug-log path is set to null when its file does not exist, so only
                    // present logs are attached; the crash-log path is passed as is.
                    String debugLog_path = FileManage.getAppSDPath() + "debuglog.txt";
                    String debugLog_path2 = FileManage.getAppSDPath() + "debuglog2.txt";
                    String crashLog_path = FileManage.getAppSDPath() + "trash_exception.txt";
                    File debugLog = new File(debugLog_path);
                    if (!debugLog.exists()) {
                        debugLog_path = null;
                    }
                    File debugLog2 = new File(debugLog_path2);
                    if (!debugLog2.exists()) {
                        debugLog_path2 = null;
                    }
                    Message msg = new Message();
                    msg.what = MSG_FEED_BACK;
                    Bundle b = new Bundle();
                    b.putString("feedbackcontent", feed_back_content);
                    b.putString("feedbacksubject", feed_back_subject);
                    b.putString("feedbackpath", debugLog_path);
                    b.putString("feedbackpath2", debugLog_path2);
                    b.putString("feedbackpath3", crashLog_path);
                    msg.setData(b);
                    msg.obj = context;
                    if(mHandler==null){
                		mHandler = new Handler();
                	}
                    mHandler.sendMessage(msg);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }
	
	/**
	 * Maps the start of the subscriber ID to a fixed carrier label for three prefix groups; a null
	 * ID or any other prefix gives an empty string.
	 */
	public String getProvidersName(String imsi) {
		String ProvidersName = "";
		if (null != imsi) {
			if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
				ProvidersName = "中国移动";
			} else if (imsi.startsWith("46001")) {
				ProvidersName = "中国联通";
			} else if (imsi.startsWith("46003")) {
				ProvidersName = "中国电信";
			}
		}
		return ProvidersName;

	}

	/**
	 * Null or disconnected info gives INVALID, type WIFI gives WIFI, and type MOBILE gives WAP
	 * when a default proxy host is set, otherwise 3G or 2G by isFastMobileNetwork. Example:
	 * connected MOBILE, no proxy, LTE returns 3G; EDGE with no proxy returns 2G. The code is then
	 * turned into a label, INVALID becoming the no-network text.
	 */
	public String getNetWorkType(NetworkInfo networkInfo, int netWorkType) {
		int mNetWorkType = 0;
		String mNetWorkTypeName = null;
		if (null != networkInfo && networkInfo.isConnected()) {
			String type = networkInfo.getTypeName();
			if (type.equalsIgnoreCase("WIFI")) {
				mNetWorkType = NETWORKTYPE_WIFI;
			} else if (type.equalsIgnoreCase("MOBILE")) {
				String proxyHost = android.net.Proxy.getDefaultHost();
				if (TextUtils.isEmpty(proxyHost)) {
					if (isFastMobileNetwork(netWorkType)) {
						mNetWorkType = NETWORKTYPE_3G;

					} else {
						mNetWorkType = NETWORKTYPE_2G;

					}
				} else {
					mNetWorkType = NETWORKTYPE_WAP;

				}
			}
		} else {
			mNetWorkType = NETWORKTYPE_INVALID;

		}

		if (mNetWorkType == NETWORKTYPE_INVALID) {
			mNetWorkTypeName = "无网络";
		} else if (mNetWorkType == NETWORKTYPE_WAP) {
			mNetWorkTypeName = "WAP";
		} else if (mNetWorkType == NETWORKTYPE_2G) {
			mNetWorkTypeName = "2G";
		} else if (mNetWorkType == NETWORKTYPE_3G) {
			mNetWorkTypeName = "3G";
		} else if (mNetWorkType == NETWORKTYPE_WIFI) {
			mNetWorkTypeName = "WIFI";
		}

		return mNetWorkTypeName;
	}

	/**
	 * True for the listed 3G-and-later radio types, false for the older ones; any type not listed,
	 * unknown included, counts as slow.
	 */
	public boolean isFastMobileNetwork(int netWorkType) {
		switch (netWorkType) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return false;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			return false;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return false;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			return true;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			return true;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return false;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return true;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return true;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return true;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return false;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return true;
		default:
			return false;
		}
	}

	/** 按键响应 */
	@Override
	public void onClick(View v) {
		// Single dispatcher for all rows and side-panel entries wired in onCreate; most navigation
		// cases finish this screen after launching the target.
		int id = v.getId();
		switch (id) {
		case R.id.hall_left_back_btn:
			Halls.actionHalls(context);
			overridePendingTransition(0, R.anim.out_to_down);
			finish();
			break;
		case R.id.hall_left_mail:
			Accounts.actionAccounts(this);
			overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left_scale);
			finish();
			break;
		case R.id.hall_left_contact:
			// The contacts entry repeats the same three account checks that show the button, so it
			// navigates only for those account kinds.
			if(LibCommon.is139Server(mCurrentAccount)||LibCommon.isEvledexMail(mCurrentAccount)
					||LibCommon.isOurHttpServer(mCurrentAccount)){
				ContactUserActivity.actionShowContactUserActivity(this, mCurrentAccount);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_scale);
				finish();
			}
			break;
		case R.id.hall_left_calendar:
			/*行事历只支持139邮箱和自有http服务器账户*/
			if(LibCommon.is139Server(mCurrentAccount)||LibCommon.isOurHttpServer(mCurrentAccount)){
				CalThemeManager mgr = CalThemeManager.getInstance(this);
				CalThemeManager.CalTheme theme = mgr.getCalTheme();
				
				// The theme just read is replaced: the purple app theme selects the purple
				// calendar theme, anything else the default.
				theme = (Common.THEME_COLOR == R.style.theme_purple) ? CalThemeManager.CalTheme.PURPLE: CalThemeManager.CalTheme.DEFAULT;
				mgr.setCalTheme(theme);
				
				Common.setCalendarSDKCredentials(context, mCurrentAccount.getEmail());
				Intent i = new Intent(this, CalMainActivity.class);
				i.putExtra("isOA", true);
				startActivityForResult(i, 200);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_scale);
				finish();
			}
			break;
		case R.id.hall_left_setting:
			// The settings entry only closes the panel, since this screen is already showing.
			if(mHallLeftLayout.isShown()){
				mHallLeftLayout.setVisibility(View.GONE);
				mSettingAllLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.setting_top_back:
			// For the OA type the top button toggles panel and overlay together; for other types
			// it closes the screen.
			if(LibCommon.isOAMailType()){
				if(mHallLeftLayout.isShown()){
					mHallLeftLayout.setVisibility(View.GONE);
					mSettingAllLayout.setVisibility(View.GONE);
				}else{
					mHallLeftLayout.setVisibility(View.VISIBLE);
					mSettingAllLayout.setVisibility(View.VISIBLE);
				}
			}else{
				finish();
				overridePendingTransition(R.anim.in_from_left_scale,
						R.anim.out_to_right);
			}
			break;
		case R.id.setting_all_layout:
			if(mHallLeftLayout.isShown()){
				mHallLeftLayout.setVisibility(View.GONE);
				mSettingAllLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.defaultaccountlayout:
			// The chooser opens only with at least two names. The chosen text sets the account
			// type: equal to the alias gives 0, equal to the address gives 1, anything else 2 (the
			// third display name); with a null alias only 1 or 2 are possible, and comparisons
			// ignore case. The account is saved and made the default before the row text changes.
			if (defaultAccountInfos.size() > 1) {
				chooseDialog = UICommon.showSingleChooseDialog(this,
						context.getString(R.string.defaultaccount),
						getAccountListItems(),
						new SingleChooseCallback() {
					@Override
					public void executeSingleChoose(String content,
							int pos) {
						Account account;
						Preferences pref = Preferences
								.getPreferences(AccountSettingInfo.this);
						String uuid = defaultAccountInfos.get(pos).get(
								"uuid");
						// pos is used as an index into defaultAccountInfos, whose order
						// getAccountListItems follows when building the options.
						account = pref.getAccount(uuid);
						String alias = account.getAlias();
						if(alias!=null){
							if(alias.equalsIgnoreCase(content)){
								account.setType(0);
							}else if (content.equalsIgnoreCase(account.getEmail())){
								account.setType(1);
							}else{
								account.setType(2);
							}
						}else{
							if (content.equalsIgnoreCase(account.getEmail())){
								account.setType(1);
							}else{
								account.setType(2);
							}
						}
						account.save(pref);
						Preferences.getPreferences(
								AccountSettingInfo.this).setDefaultAccount(
								account);
						defaultaccounttxt.setText(content);
						chooseDialog.dismiss();
					}
				});
			}
			break;
		case R.id.add_account_layout:
			// A new account can be added only while FolderList reports room; otherwise a warning
			// toast appears.
			if(FolderList.isSupportAddAcount(this)){
				LoginActivity.actionNewLoginAccount(this);
			}else{
				UICommon.showShortToast(TipType.warn, getString(R.string.reachmaxaccounts), 0);
			}
			break;
		case R.id.showemaillayout:
			chooseDialog = UICommon.showSingleChooseDialog(this,
					context.getString(R.string.showemail),
					getEmailListItems(),
					new SingleChooseCallback() {
						@Override
						public void executeSingleChoose(String content,
								int pos) {
							// The dialog returns the option label; setShowEmailNumber maps it back
							// to a count.
							setShowEmailNumber(content);
							chooseDialog.dismiss();
						}
					});
			break;
		case R.id.previewlayout:
			chooseDialog = UICommon.showSingleChooseDialog(this,
					context.getString(R.string.preview),
					getPreviewListItems(),
					new SingleChooseCallback() {
						@Override
						public void executeSingleChoose(String content,
								int pos) {
							setPreviewLines(content);
							UMStatUtil.onEvent(AccountSettingInfo.this, "UM_E_SetPreview", content);
							chooseDialog.dismiss();
						}
					});
			break;
		case R.id.write_habit_layout:
			chooseDialog = UICommon.showSingleChooseDialog(this,
					context.getString(R.string.write_habit),
					getWriteHabit(),
					new SingleChooseCallback() {
						@Override
						public void executeSingleChoose(String content,
								int pos) {
							UMStatUtil.onEvent(AccountSettingInfo.this, "UM_E_SetWriteMailOrder", content);
							setWriteHabit(content);
							chooseDialog.dismiss();
						}
					});
			break;
		case R.id.clearcachelayout:
			// Cache size is computed in a runnable delayed 2000 ms on mHandler, so it runs after
			// the overlay is shown; an exception counts as size 0. The size reaches the dialog
			// through msg.arg1.
			mMessageView.setText(context.getString(R.string.calculate_cache_progress));
			progressLay.setVisibility(View.VISIBLE);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					int ctSize = 0;
					try {
						ctSize = CacheInfoManager.getInstance(
								AccountSettingInfo.this).getCacheMsgByTime(curtime);
					} catch (Exception e) {
					}
					Message msg = new Message();
					msg.what = SHOW_CLEAR_CACHE;
					msg.arg1 = ctSize;
					mHandler.sendMessage(msg);
				}
			}, 2000);
			break;
		case R.id.checkversionlayout:
			updateCheck();
			break;
		case R.id.feedbacklayout:
			prepareFeedbackToSend(this);
			break;
		case R.id.lockpatternlayout:
			Account account = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())
					.getCurrentAccount();
			Intent intent;
			// An account whose stored password is the literal none is sent to password retrieval,
			// with its uuid and a flag marking the gesture page, instead of to the lock-pattern
			// screen.
			if("none".equals(account.getPassword())){
				intent = new Intent(this, RetrivePasswordActivity.class);
				intent.putExtra("accountUuid",
						account.getUuid());
				intent.putExtra("isFromGesturePage",
						true);
			}else{
				intent = new Intent(this, LockPatternActivity.class);
			}
			
			this.startActivity(intent);
			overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left_scale);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Truncates the byte count to two decimals, as M above 1,048,576 bytes and K otherwise.
	 * Example: 2,621,440 gives 2.5M, 1,536 gives 1.5K, and exactly 1,048,576 stays in K as
	 * 1024.0K. The single item is marked gone rather than true or false.
	 */
	private List<Map<String, Object>> getClearCacheListItems(int ctSize) {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		String strCtSize = "";
		if(ctSize >1048576 ){
			strCtSize = (long)(ctSize  / 1048576.0 * 100) / 100.0 + "M";
		}else{
			strCtSize = (long)(ctSize  / 1024.0 * 100) / 100.0 + "K";
		}
		map.put("content",
				String.format(getString(R.string.clear_30ctdays_caches),
						strCtSize));
		map.put("checked", "gone");
		listItems.add(map);

		return listItems;
	}

	/**
	 * Only entries with the default account's uuid are tested; the expected text is the address
	 * for type 1, the alias for type 0 when it is usable, or the third display name for type 2,
	 * and the first entry equal to it, ignoring case, wins. Returns an empty string when nothing
	 * matches.
	 */
	private String defaultAccountName() {
		String defaultName = "";
		Account defaultAccount = Preferences.getPreferences(this)
				.getDefaultAccount();
		for (int i = 0; i < defaultAccountInfos.size(); i++) {
			Map<String, String> accountinfo = defaultAccountInfos.get(i);
			String uuid = accountinfo.get("uuid");
			Account account = Preferences.getPreferences(this).getAccount(uuid);
			String title = accountinfo.get("title");
			if (defaultAccount.getUuid().equalsIgnoreCase(uuid)) {
				String defaultemail = account.getEmail();
				String alias = account.getAlias();
				if(account.getType()==0){
					if(alias == null||alias.equalsIgnoreCase("null")||alias.equalsIgnoreCase("")){
						
					}else{
						defaultemail = alias;
					}
				}
				if(2==account.getType()){
					defaultemail = LibCommon.getAccountDisplayName3(account,account.getEmail(),alias);
				}
				if (defaultemail.equalsIgnoreCase(title)) {
					defaultName = defaultemail;
					break;
				}
			}
		}
		return defaultName;
	}

	/**
	 * One item per entry in defaultAccountInfos order; only the entry matching the default
	 * account's expected text is checked. Here type 2 uses the third display name only when the
	 * stored alias-info list is neither empty nor null text; otherwise the address is compared.
	 */
	private List<Map<String, Object>> getAccountListItems() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		Account defaultAccount = Preferences.getPreferences(this)
				.getDefaultAccount();
		for (int i = 0; i < defaultAccountInfos.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			Map<String, String> accountinfo = defaultAccountInfos.get(i);
			String uuid = accountinfo.get("uuid");
			Account account = Preferences.getPreferences(this).getAccount(uuid);
			String title = accountinfo.get("title");
			map.put("content", accountinfo.get("title"));
			if (defaultAccount.getUuid().equalsIgnoreCase(uuid)) {
				String defaultemail = account.getEmail();
				String alias = account.getAlias();
				if(account.getType()==0){
					if(alias == null||alias.equalsIgnoreCase("null")||alias.equalsIgnoreCase("")){
						
					}else{
						defaultemail = alias;
					}
				}
				if(account.getType()==2){
					if(account.getAllAliasInfos().equalsIgnoreCase("")||account.getAllAliasInfos().equalsIgnoreCase("null")){
					}else{
						defaultemail = LibCommon.getAccountDisplayName3(account,account.getEmail(),alias);
					}
				}
				if (defaultemail.equalsIgnoreCase(title)) {
					map.put("checked", "true");
				} else {
					map.put("checked", "false");
				}
			} else {
				map.put("checked", "false");
			}
			listItems.add(map);

		}
		return listItems;
	}

	/**
	 * Finds the option whose label equals the chosen text, updates the row, stores its value as
	 * the SDK footer count and saves mAccount; unknown text or no account changes nothing.
	 */
	protected void setShowEmailNumber(String content) {
		if (mAccount != null) {
			for (int i = 0; i < displayCounts.length; i++) {
				SpinnerOption so = displayCounts[i];
				if (so.label.equals(content)) {
					showemailtxt.setText(content);
					ThinkMailSDKManager.setmessageListFooterDisplayCount((Integer) so.value);
                    mAccount.save(Preferences.getPreferences(this));
				}
			}
		}
	}

	/**
	 * Returns an empty list when there is no account, so the dialog then has no options.
	 */
	private List<Map<String, Object>> getEmailListItems() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		if (mAccount != null) {
			int count = ThinkMailSDKManager.messageListFooterDisplayCount();
			for (int i = 0; i < displayCounts.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				SpinnerOption so = displayCounts[i];
				map.put("content", so.label);
				if (so.value.equals(count)) {
					map.put("checked", "true");
				} else {
					map.put("checked", "false");
				}
				listItems.add(map);
			}
		}
		return listItems;
	}

	/**
	 * Each option text is an array value followed by the lines suffix; the current SDK preview
	 * count is compared as a string to mark the checked option.
	 */
	private List<Map<String, Object>> getPreviewListItems() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		String[] linesArray = getResources().getStringArray(
				R.array.settings_preview_lines_values);
		int curlines = ThinkMailSDKManager.messageListPreviewLines();
		for (int i = 0; i < linesArray.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("content", linesArray[i] + context.getString(R.string.lines));
			if (linesArray[i]
					.equalsIgnoreCase("" + curlines)) {
				map.put("checked", "true");
			} else {
				map.put("checked", "false");
			}
			listItems.add(map);
		}
		return listItems;
	}

	/**
	 * Reverses getPreviewListItems: rebuilds each option text and, on a match, parses the array
	 * value back to an int, so choosing the option built from value 2 stores 2.
	 */
	protected void setPreviewLines(String content) {
		String[] linesArray = getResources().getStringArray(
				R.array.settings_preview_lines_values);
		for (int i = 0; i < linesArray.length; i++) {
			String strLines = linesArray[i] + context.getString(R.string.lines);
			if (strLines.equals(content)) {
				previewtxt.setText(content);
                ThinkMailSDKManager.setMessageListPreviewLines(Integer.parseInt(linesArray[i]));
			}
		}
	}
	
	/**
	 * Exactly two options, text-first then contact-first, each checked by comparing the SDK habit
	 * with 0 or 1.
	 */
	private List<Map<String, Object>> getWriteHabit(){
		List<Map<String, Object>> listItems = 
				new ArrayList<Map<String, Object>>(1);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("content", getString(R.string.choose_text_first));
		if(ThinkMailSDKManager.getWriteHabit() == 0){
			map.put("checked", "true");
		}else{
			map.put("checked", "false");
		}
		listItems.add(map);
		
		map = new HashMap<String, Object>(1);
		map.put("content", getString(R.string.choose_contact_first));
		if(ThinkMailSDKManager.getWriteHabit() == 1){
			map.put("checked", "true");
		}else{
			map.put("checked", "false");
		}
		listItems.add(map);
		
		return listItems;
	}
	
	/**
	 * Any content other than the text-first label stores 1.
	 */
	protected void setWriteHabit(String content){
		writeHabitTxt.setText(content);
		if(getString(R.string.choose_text_first).
				equalsIgnoreCase(content)){
			ThinkMailSDKManager.setWriteHabit(0);
		}else{
			ThinkMailSDKManager.setWriteHabit(1);
		}
	}

	/**
	 * exit this window and go back to the previous one.
	 */
	@Override
	public void onBackPressed() {
		// The OA type returns to the hall screen with a downward exit; other types take the
		// default back behaviour with a slide.
		if(LibCommon.isOAMailType()){
			Halls.actionHalls(context);
			finish();
			overridePendingTransition(0, R.anim.out_to_down);
		}else{
			super.onBackPressed();
			overridePendingTransition(0, R.anim.out_to_right);
		}
	}

	/* 账户列表点击监听器 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    // Only the account list is wired to this listener; position indexes accountinfos, the same
	    // list the adapter shows.
	    switch(parent.getId()){
	    case R.id.accountlistview:
	        Map<String, Object> accountinfo = (Map<String, Object>) accountinfos
	        .get(position);
	        AccountDetailInfo.actionAccountDetailInfo(AccountSettingInfo.this, (String) accountinfo.get("title"),(String) accountinfo.get("uuid"));
	        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_scale);
	        break;
	    }

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 100 reloads both account lists in place, resizes the list, refreshes the default
		// name and broadcasts ACCOUNTS_CHANGE_ACTION. Result 101 broadcasts ACCOUNTS_CLEAR_ACTION,
		// clears the lock pattern and closes. Other codes are ignored.
		if (100 == resultCode) {
			accountinfos.clear();
			accountinfos.addAll(getData());
			defaultAccountInfos.clear();
			defaultAccountInfos.addAll(getDefaultData());
			refreshAccountListHeight();
			mAdapter.notifyDataSetChanged();
			refreshDefaultAccount();
			Context context = ThinkMailSDKManager.instance.getApplication().getApplicationContext();
			Intent intent = new Intent();
			intent.setAction(LibCommon.ACCOUNTS_CHANGE_ACTION);
			context.sendOrderedBroadcast(intent, null);
		} else if (101 == resultCode) {
			Context context = ThinkMailSDKManager.instance.getApplication().getApplicationContext();
			Intent intent = new Intent();
			intent.setAction(LibCommon.ACCOUNTS_CLEAR_ACTION);
			context.sendOrderedBroadcast(intent, null);
			LockPatternUtils.getInstance(this).clearLock();
			finish();
			overridePendingTransition(R.anim.in_from_left_scale,R.anim.out_to_right);
		}
	}

	/* (non-Javadoc)
	 * 重写onDestroy
	 * @see com.evledex.thinkmail.ui.ThinkMailBaseActivity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Removal matches the registration in onCreate; a failure to unregister the install
		// receiver is only logged, so destruction continues.
		mUpdateManager.removeUpgradeCheckListener(this);
		try {
			AppInstall.getInstance(this).unregisterReceiver();
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
		super.onDestroy();
	}
	
	/* (non-Javadoc)
	 * 重写onPause
	 * @see com.evledex.thinkmail.ui.ThinkMailBaseActivity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/** 版本更新开始检查 */
	private void updateCheck() {
		// The overlay stays up until a version-check callback (new version, none found, or
		// failure) hides it.
		mMessageView.setText(context.getString(R.string.check_version_progress));
		progressLay.setVisibility(View.VISIBLE);
		mUpdateManager.checkVerUpdateDirect();
	}

	/** UI Handler */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/* 开始打包日志 */
			case MSG_ZIP_START:
				mMessageView.setText("");
				progressLay.setVisibility(View.VISIBLE);
				break;
			/* 打包日志完成 */
			case MSG_ZIP_FINISH:
				try {
					progressLay.setVisibility(View.GONE);
					String path = msg.getData().getString("path");
					Intent intent = new Intent(AccountSettingInfo.this, MessageCompose.class);
					intent.setAction(Intent.ACTION_SEND);
					// The zip from copyDataFolderToSdcard is attached as a file URI to the in-app
					// compose screen with a fixed recipient.
					String[] emails = new String[] { "logs@feedback-a.example" };
					intent.putExtra(Intent.EXTRA_EMAIL, emails);
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_scale);
				} catch (Exception e) {
					LogUtil.w(AccountSettingInfo.this.getClass().toString(), e);
				}
				break;
			/* 通过邮件意见反馈 */
			case MSG_FEED_BACK:
				try {
					String feed_back_content = msg.getData().getString("feedbackcontent");
					String feed_back_subject = msg.getData().getString("feedbacksubject");
					String feed_back_path = msg.getData().getString("feedbackpath");
					String feed_back_path2 = msg.getData().getString("feedbackpath2");
					String feed_back_path3 = msg.getData().getString("feedbackpath3");
					// msg.obj is the context given to prepareFeedbackToSend; recipients, and for
					// two app types the subject, depend on app type. The current account's uuid
					// selects the sender, and every non-null log path becomes an attachment.
					Context context = (Context) msg.obj;
					Intent intent = new Intent(context, MessageCompose.class);
					intent.setAction(Intent.ACTION_SEND);
					String[] emails = null;
					if(AppTypeManager.getAppName().equalsIgnoreCase(
		    				context.getString(R.string.app_name_suningmail))){
						emails = new String[] { "inbox@feedback-b.example" }; /* 设置接收反馈的邮箱 */
						feed_back_subject = "inbox@feedback-b.example";
					}else if(LibCommon.isSuNingWorkMailType()){
					    feed_back_subject = context.getResources().getString(R.string.feedback);
					    emails = new String[] { "help@feedback-c.example" }; /* 设置反馈邮箱 */
					}else{
						emails = new String[] { "help@feedback-d.example" }; /* 设置反馈邮箱  */
					}
					intent.putExtra("account", Preferences.getPreferences(context).getCurrentAccount().getUuid());
					intent.putExtra(Intent.EXTRA_EMAIL, emails);
					intent.putExtra(Intent.EXTRA_SUBJECT, feed_back_subject);
					intent.putExtra(Intent.EXTRA_TEXT, feed_back_content);
					ArrayList<Uri> uris = new ArrayList<Uri>();
					if (feed_back_path != null)
						uris.add(Uri.fromFile(new File(feed_back_path)));
					if (feed_back_path2 != null)
						uris.add(Uri.fromFile(new File(feed_back_path2)));
					if (feed_back_path3 != null)
						uris.add(Uri.fromFile(new File(feed_back_path3)));
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
							uris);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_scale);
				} catch (Exception e) {
					LogUtil.w(AccountSettingInfo.this.getClass().toString(), e);
				}
				break;
			case REFRESH_VIEW:
				// Same reload as result 100 in onActivityResult, without the broadcast.
				accountinfos.clear();
				accountinfos.addAll(getData());
				defaultAccountInfos.clear();
				defaultAccountInfos.addAll(getDefaultData());
				refreshAccountListHeight();
				mAdapter.notifyDataSetChanged();
				refreshDefaultAccount();
				break;
				/* 显示清理缓存对话框 */
			case SHOW_CLEAR_CACHE:
				// Offers one option; position 0 clears messages older than curtime after a 2000 ms
				// delay, then CLEAR_CACHE_FINISH hides the overlay and shows a toast. On an
				// exception the overlay is hidden directly and no toast appears. Any choice
				// dismisses the dialog.
				progressLay.setVisibility(View.GONE);
				chooseDialog = UICommon.showSingleChooseDialog(
						AccountSettingInfo.this,
						context.getString(R.string.clear_caches),
						getClearCacheListItems(msg.arg1),
						new SingleChooseCallback() {
							@Override
							public void executeSingleChoose(String content,
									int pos) {
								switch (pos) {
								case 0: {
									mMessageView.setText(context.getString(R.string.clear_caches_progress));
									progressLay.setVisibility(View.VISIBLE);
									mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											try {
												CacheInfoManager.getInstance(
														AccountSettingInfo.this).clearCacheMsgByTime(curtime);
												Message msg = new Message();
												msg.what = CLEAR_CACHE_FINISH;
												mHandler.sendMessage(msg);
											} catch (Exception e) {
												LogUtil.w(TAG, e);
												progressLay.setVisibility(View.GONE);
											}
										}
									}, 2000);
								}
									break;
								default:
									break;
								}
								chooseDialog.dismiss();
							}
						});
				break;
				/* 显示清理信息 */
			case CLEAR_CACHE_FINISH:
				progressLay.setVisibility(View.GONE);
				UICommon.showShortToast(TipType.info,getString(R.string.clear_caches_finish),0);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	
	/**
	 * 保存手机信息
	 * @param time
	 */
	public  void savePhoneData(String time){
		// Collects storage, local IPs, external IP, MAC, screen, memory and CPU text, each block
		// followed by a blank line, and writes it under the timestamped feedback path only when
		// external storage is mounted. It makes a network request, so it is called from the
		// packaging thread.
		StringBuffer sb = new StringBuffer();
		sb.append(getSDCardInfo()+"\n\n");
		sb.append(getLocalIpAddress()+"\n\n");
		sb.append(getLocalIpAddress2()+"\n\n");
		sb.append(GetNetIp("http://www.cmyip.com/")+"\n\n");
		sb.append(getMacAddress()+"\n\n");
		sb.append(getWeithAndHeight()+"\n\n");
		sb.append(getSystemMemory()+"\n\n");
		sb.append(getCpuInfo()+"\n\n");
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			FileUtil.saveStringToFile(sb.toString(), FileUtil.getTempFeedBackPhonePathName(time));	
           }	
		
	}
	/**
	 * 获取SDCARD 信息
	 * @return
	 */
	public String getSDCardInfo() {  
		StringBuffer sb = new StringBuffer();
		sb.append("Sdcard信息---");
           if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  
               // 得到外存目录的路径       
               File path = Environment.getExternalStorageDirectory();  
               // 创建statfs对象，用于获取文件系统装态（该对象可获取块大小，可用的块数量，可用空间等）        
               StatFs statfs = new StatFs(path.getPath());  
               
             // Sizes are block counts times block size: 4096-byte blocks with 1000 available give
             // availableSize 4,096,000 bytes. When storage is not mounted only the label is
             // returned.
             long blocSize   = statfs.getBlockSize();       //block块   
             sb.append("  blocSize:"+blocSize);  
             long totalBlocks  = statfs.getBlockCount();    //总block数  
             sb.append("  totalBlocks:"+totalBlocks);  
             
             long   availaBlock   =   statfs.getAvailableBlocks();   
             sb.append("  availaBlock:"+availaBlock);  
             
             
             long availableSize   = blocSize*availaBlock ;   //可用存储大小  
             sb.append("  availableSize:"+availableSize);  
             long allSize  =   blocSize*totalBlocks  ;       //总存储大小  
             sb.append("  allSize:"+allSize); 
               
           }  
           return sb.toString();
       
   }  
	
    /** 获取本机IP */
    public String getLocalIpAddress() {
		StringBuffer sb = new StringBuffer();
		sb.append("local IP (method-1)---");
        try {
            // Appends every non-loopback address of every interface, IPv4 and IPv6 alike, with no
            // separator between them.
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                       sb.append(inetAddress.getHostAddress().toString());
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return sb.toString();
    }

	/**
	 * 获取IP
	 * @return
	 */
	public String getLocalIpAddress2 (){
		StringBuffer sb = new StringBuffer();
		sb.append("local IP (method-2)---");
		        WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);   
		        // With Wi-Fi disabled only the label is returned.
		        if (!wifiManager.isWifiEnabled()){      
		            return sb.toString();  
		        }        
		        WifiInfo wifiInfo = wifiManager.getConnectionInfo();     
		        int ipAddress = wifiInfo.getIpAddress();        
		        String ip = intToIp(ipAddress);  
		       sb.append(ip);
		    
		        return sb.toString();       
		    } 
		   
		      private String intToIp(int i){       
		 
		        return (i & 0xFF ) + "." +       
		      ((i >> 8 ) & 0xFF) + "." +        
		      ((i >> 16 ) & 0xFF) + "." +        
		      ( i >> 24 & 0xFF) ;  
		    }  
	
	/**
	 * 获取外网IP
	 * @param ipaddr
	 * @return
	 */
	public String GetNetIp(String ipaddr ) {
		// Appends the response body line by line when the server answers 200; any other code or an
		// I/O error leaves only the label. The finally block closes the stream and disconnects in
		// every case.
		StringBuffer sb = new StringBuffer();
		sb.append("查看本机外网IP(通过访问http://www.cmyip.com/)---");
		        URL infoUrl = null;  
		        InputStream inStream = null;
		        HttpURLConnection httpConnection = null;
		        try {  
		        	infoUrl = new URL(ipaddr);  
		            URLConnection connection = infoUrl.openConnection();  
		            httpConnection = (HttpURLConnection)connection;  
		            int responseCode = httpConnection.getResponseCode();  
		            if(responseCode == HttpURLConnection.HTTP_OK){  
		                inStream = httpConnection.getInputStream();  
		                BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "utf-8"));               
		                StringBuilder strber = new StringBuilder();  
		                String line = null;  
		                while ((line = reader.readLine()) != null)   
		                    strber.append(line + "\n");                 
		                inStream.close();  
		                sb.append(strber.toString());   
		            }  
		        } catch (MalformedURLException e) {  
		            e.printStackTrace();              
		        } catch (IOException e) {  
		            e.printStackTrace();  
		        } finally {
		            if (inStream != null) {
		                try {
		                    inStream.close();
		                } catch (IOException e) {
		                }
		            }
		            if (httpConnection != null) {
		                httpConnection.disconnect();
		            }
		        }  
		       
		        
		        return sb.toString();
		    }  
	    
	   /**
	    * 获取MAC
	    * @return
	    */
		private String getMacAddress() {
			StringBuffer sb = new StringBuffer();
			sb.append("手机MAC地址---");
	
			// Appends the MAC string from the current Wi-Fi connection info as returned.
			WifiManager wifiManager = (WifiManager) this
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String result = wifiInfo.getMacAddress();
			
			sb.append(result);
			
			return sb.toString();
		}
		
		/**
		 * 获取屏幕的宽高密度
		 * @return
		 */
		private String  getWeithAndHeight(){
			StringBuffer sb = new StringBuffer();
			sb.append("手机屏幕高度---");
					
			        // The text reports the WindowManager display width and height together with
			        // density and densityDpi from DisplayMetrics.
			        DisplayMetrics dm = new DisplayMetrics();    
					getWindowManager().getDefaultDisplay().getMetrics(dm); 
					
					int widthPixels = dm.widthPixels;
			        int heightPixels = dm.heightPixels;
			        float density = dm.density; 
			        int densityDpi = dm.densityDpi;

			        WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);   
			        int w =  mWindowManager.getDefaultDisplay().getWidth();    
			        int h =  mWindowManager.getDefaultDisplay().getHeight(); 
			        
			        sb.append("(像素)宽:" + w +"\n(像素)高:" + h +"\n屏幕密度（0.75 / 1.0 / 1.5）:" + density +"\n屏幕密度DPI（120 / 160 / 240）:" + densityDpi+"\n");
			        
			        return sb.toString();
			}
		
		
		/**
		 * Picks the best enabled provider for coarse, low-power, cost-allowed criteria, registers
		 * the listener with a 5000 ms interval and removes it again before returning.
		 */
		public void getLocation(){
			LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			//获取位置提供者并且调用LocationListener
			LocationListener myGPSListener = new LocationListener(){

				@Override
				public void onLocationChanged(Location location) {
					location.getLatitude();//取纬度
					location.getLongitude();//取经度
					
				}

				@Override
				public void onProviderDisabled(String provider) {
					
				}

				@Override
				public void onProviderEnabled(String provider) {
					
				}

				@Override
				public void onStatusChanged(String provider, int status,
						Bundle extras) {
					
				}
				
			};
			//选择条件获取提供者
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			criteria.setAltitudeRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			
			String provider = locationManager.getBestProvider(criteria, true);
			locationManager.requestLocationUpdates(provider, 5000, 0, myGPSListener);
			//不需要使用位置服务时，关闭位置更新
			locationManager.removeUpdates(myGPSListener);
		}

		/**
		 * 获取网络连接状态
		 */
		
		public String isNetConnecting(){
			// Returns the label followed by connected or not connected, depending on whether an
			// active network exists and is connected.
			StringBuffer sb = new StringBuffer();
			sb.append("网络是否连接---");
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null&&networkInfo.isConnected()) {
				sb.append("已连接");
			} else {
				sb.append("未连接");
			}
			return sb.toString();
		}
		
		
		/**
		 * Registers a listener for signal-strength changes on the telephony service; the label
		 * built here is not returned.
		 */
		public void getPhoneState(){
			StringBuffer sb = new StringBuffer();
			sb.append("信号强度---");
			TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			PhoneStateListener MyPhoneListener = new PhoneStateListener(){

				@Override
				public void onCellLocationChanged(CellLocation location) {
					if(location instanceof GsmCellLocation){
						((GsmCellLocation)location).getCid();
					}else if(location instanceof CdmaCellLocation){
						((CdmaCellLocation)location).getBaseStationId();
					}
				}

				@Override
				public void onServiceStateChanged(ServiceState serviceState) {
					super.onServiceStateChanged(serviceState);
				}

				@Override
				public void onSignalStrengthsChanged(
						SignalStrength signalStrength) {
					// The GSM value is converted to dBm as 2*asu-113, so asu 20 gives -73 dBm.
					int asu = signalStrength.getGsmSignalStrength();//获取GSM信号强度
					//换算为dBm
					int i = 2*asu-113;//(dbm)  
					super.onSignalStrengthsChanged(signalStrength);
				}
			};
			//监听信号强度变化
			telephonyManager.listen(MyPhoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
			}
	
		
		/** 
		 * 获取内存
		 * @return
		 */
        private String getSystemMemory() {

                    // Combines available memory from ActivityManager and total memory from
                    // /proc/meminfo, both formatted by Formatter.
                    StringBuffer sb = new StringBuffer();
                    sb.append("内存情况 ---");
                    
                    String availMemory = getAvailMemory();// 获取系统可用内存大小

            // 获得系统总内存
            String totalMemory = getTotalMemory();
            sb.append("可用内存=" + availMemory + "\n总内存="+totalMemory);
            return sb.toString();
        }

        private String getAvailMemory() {// 获取android当前可用内存大小
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(mi);

                return Formatter.formatFileSize(getBaseContext(), mi.availMem);// 将获取的内存大小规格化
        }

        private String getTotalMemory() {
                String memInfoPath = "/proc/meminfo";// 系统内存信息文件
                String line;
                String[] arrayOfString;
                long initial_memory = 0;

                try {
                        FileReader localFileReader = new FileReader(memInfoPath);
                        BufferedReader localBufferedReader = new BufferedReader(
                                        localFileReader, 8192);
                        // Only the first line is read and split on whitespace: a line like
                        // MemTotal: 3878416 kB gives token 1 as 3878416 KB, times 1024 gives
                        // 3,971,497,984 bytes; the 1024L makes the product long. On an I/O error
                        // the total stays 0.
                        line = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

                        arrayOfString = line.split("\\s+");
                        for (String num : arrayOfString) {
                                Log.i(line, num + "\t");
                        }

                        initial_memory = Integer.valueOf(arrayOfString[1]).intValue() * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
                        localBufferedReader.close();

                } catch (IOException e) {
                }
                return Formatter.formatFileSize(getBaseContext(), initial_memory);// Byte转换为KB或者MB，内存大小规格化
        }
	/**
	 * 获取CPU信息
	 * @return
	 */
	private String getCpuInfo(){  
		StringBuffer sb = new StringBuffer();
		sb.append("手机CPU信息---");
	        String cpuInfoPath = "/proc/cpuinfo";  
	        String line = "";  
	        String[] cpuInfo = {"", ""};  //1-cpu型号 //2-cpu频率 
	        String[] arrayOfString; 
	        FileReader fr = null;
	        try {  
	            fr = new FileReader(cpuInfoPath);  
	            BufferedReader localBufferedReader = new BufferedReader(fr, 8192);  
	            line = localBufferedReader.readLine();  
	            arrayOfString = line.split("\\s+");  
	            // From the first line, tokens after the first two (name and colon) are joined as
	            // the model; from the second line token 2 is taken as the frequency. Example: a
	            // first line Processor : ARMv7 rev 0 becomes ARMv7 rev 0 with a trailing space.
	            for (int i = 2; i < arrayOfString.length; i++) {  
	                cpuInfo[0] = cpuInfo[0] + arrayOfString[i] + " ";  
	            }  
	            line = localBufferedReader.readLine();  
	            arrayOfString = line.split("\\s+");  
	            cpuInfo[1] += arrayOfString[2];  
	            localBufferedReader.close();  
	        } catch (IOException e) {  
	        } finally {
	            if (fr != null) {
	                try {
	                    fr.close();
	                } catch (IOException e) {
	                }
	            }
	        }  
	        sb.append("1-cpu型号:" + cpuInfo[0] + "2-cpu频率:" + cpuInfo[1]);
	        return sb.toString();  
	    } 
	
	@Override
	public void showNewVerionDialog(String newVersionName, String newVersionDesc,	final String newVersionUrl, int upgradeLevel) {
		// Each update callback hides the overlay before delegating to the update manager; here the
		// later button calls updateLater and the now button calls updateNow with the given URL.
		progressLay.setVisibility(View.GONE);
		mUpdateManager.showUpdateDialog(this, newVersionName, newVersionDesc, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mUpdateManager.updateLater();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mUpdateManager.updateNow(AccountSettingInfo.this, newVersionUrl);
					}
				}, upgradeLevel);
	}

	@Override
	public void changeVersionState(boolean hasNewVersionState) {
		// Lets the update manager refresh the new-version badge whenever its state changes.
		updateVersionIcon(hasNewVersionState);
	}

	@Override
	public void showUnFindNewVersionToast() {
		progressLay.setVisibility(View.GONE);
		mUpdateManager.showUnFindNewVersionToast();
		
	}

	@Override
	public void showCheckFailToast(String msg) {
		progressLay.setVisibility(View.GONE);
		mUpdateManager.showCheckFailToast(msg);
		
	}
	
	private void updateVersionIcon(boolean hasNewVersion) {
		// Badge visibility is decided by asking mUpdateManager.hasNewVersion() directly at call
		// time.
		if (mUpdateManager.hasNewVersion()) {
			mBadgeView.show();
		} else {
			mBadgeView.hide();
		}
	}

}
