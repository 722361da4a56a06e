/*
 * Drives the email login screen from typed address to a configured account. A text watcher on the
 * email field fills a suggestion list from the app type's domain suffixes. The Next button
 * validates the address and password, then routes by domain: 139.com addresses go through the
 * UMC/middleware login helper, other domains go through a provider lookup and AccountSetup, and
 * domains with no known provider get a default IMAP/SMTP provider. Failed automatic setup falls
 * back to the manual account-info screen. mProvider, mAccount and accountSetup are shared between
 * onNext, the setup methods and onActivityResult, and the first two survive recreation through
 * onSaveInstanceState.
 */
package com.evledex.thinkmail.ui.setup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.EmailAddressValidator;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.Provider;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.apptype.AppTypeManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.helper.UMCAndMiddleWareLoginUtils;
import com.evledex.thinkmail.lib.helper.Utility;
import com.evledex.thinkmail.lib.mail.ConnectionSecurity;
import com.evledex.thinkmail.lib.mail.ServerSettings;
import com.evledex.thinkmail.lib.mail.Store;
import com.evledex.thinkmail.lib.util.TelephoneNumMatch;
import com.evledex.thinkmail.lib.util.ThinkMailStringUtils;
import com.evledex.thinkmail.lib.util.VerificationUtil;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.Halls;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.attachment.Util;
import com.evledex.thinkmail.ui.dialog.CustomContentDialog;
import com.evledex.thinkmail.ui.setup.accountsetup.AccountSetup;
import com.evledex.thinkmail.ui.setup.accountsetup.AccountSetupFactory;
import com.evledex.thinkmail.ui.setup.suning.SuningPhoneCheckActivity;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.suning.SNEmail.R;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own View.OnClickListener, so the Next, show-password, forgot-password, register and
 * SMS-login views all dispatch through onClick by view id.
 */
public class AccountSetupBasics extends ThinkMailBaseActivity implements
		View.OnClickListener {

	// account data
	private static final String EXTRA_ACCOUNT = "com.evledex.thinkmail.LoginActivity.account";

	// Intent extras
	private static final String EXTRA_ACCOUNT_EMAIL = "accountemail";
	private static final String EXTRA_ACCOUNT_PASSWORD = "accountpasswd";

	/**
	 * Dialog id handled by onCreateDialog, which builds a dialog only when the current provider
	 * carries a note.
	 */
	private static final int DIALOG_NOTE = 1;

	/**
	 * Bundle key for the serializable mProvider, so the chosen provider survives activity
	 * recreation.
	 */
	private static final String STATE_KEY_PROVIDER = "com.evledex.thinkmail.AccountSetupBasics.provider";

	private static final String TAG = AccountSetupBasics.class.getSimpleName();

	private EditText mEmailView;
	private EditText mPasswordView;
	private Button mNextButton;
	private TextView tv_domain;
	private EmailAddressValidator mEmailValidator = new EmailAddressValidator();
	private Provider mProvider;
	private ListView domainlistview;
	/**
	 * Set just before the email field is filled from a suggestion, so the text watcher skips that
	 * one change and does not reopen the list for the text it just chose.
	 */
	private boolean isSelectItem;
	/**
	 * Account being set up; it is created from Preferences on the first setup attempt and reused
	 * on later attempts and after recreation.
	 */
	private Account mAccount;
	/**
	 * Setup strategy built by AccountSetupFactory for mProvider; onActivityResult saves through it
	 * for request code 1, so it must be set before that result arrives.
	 */
	private AccountSetup accountSetup;
	private RelativeLayout login_lay;
	private RelativeLayout mActivityRootView;
	private RelativeLayout mEditLayout;
	// login_register,login_forgotpw
	private TextView txv_login_register;
	private TextView txv_login_forgotpw;
	private Account[] accounts;
	private Preferences mPreferences;
	private ImageView btn_show;
	private ImageView mTitleBg;
	private ImageView mTopLogo;
	private TextView mTitleText;
	private TextView tv_line;
	private ImageView imageView;
	private Context context;
	private ImageView mImageSeparate;
	private SearchDomainsAdapter<String> domainadapter;
	private TextView suning_activation_text;

	/**
	 * Starts a fresh login screen, clearing any activities above an existing instance of it.
	 */
	public static void actionNewAccount(Activity context) {
		Intent i = new Intent(context, AccountSetupBasics.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
		context.overridePendingTransition(R.anim.in_from_center,
				R.anim.in_from_center_1);
	}

	/**
	 * Same as the one-argument form, but also passes a name and a password for onCreate to put
	 * into the fields.
	 */
	public static void actionNewAccount(Activity context, String name,
			String password) {
		Intent i = new Intent(context, AccountSetupBasics.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra(EXTRA_ACCOUNT_EMAIL, name);
		i.putExtra(EXTRA_ACCOUNT_PASSWORD, password);
		context.startActivity(i);
		context.overridePendingTransition(R.anim.in_from_center,
				R.anim.in_from_center_1);
	}

	/**
	 * Opens activityClass and finishes this screen 500 ms later, so the slide-in animation starts
	 * before this activity goes away.
	 */
	private void forwardActivity(Class<?> activityClass) {
		Intent intent = new Intent(AccountSetupBasics.this, activityClass);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.in_from_center_1);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				AccountSetupBasics.this.finish();
			}
		}, 500);
	}

	/**
	 * Domain suffixes for the current app type, which the text watcher appends to the typed name;
	 * the '@'-prefix match below only finds entries that begin with '@'.
	 */
	private String[] defaultDomains = AppTypeManager.getAppType()
			.getDomainsArray();
	/**
	 * Backing list of the suggestion adapter; it is cleared and refilled in place so the adapter
	 * keeps working on the same list object.
	 */
	private ArrayList<String> domains = new ArrayList<String>();

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_setup_basics);
		getSupportActionBar().hide();
		// Swipe-back is turned off, so a swipe gesture cannot close the login screen.
		mSwipeBackLayout.setEnableGesture(false);
		context = this;
		mPreferences = Preferences.getPreferences(this);
		String email = getIntent().getStringExtra(EXTRA_ACCOUNT_EMAIL);
		String password = getIntent().getStringExtra(EXTRA_ACCOUNT_PASSWORD);
		isSelectItem = false;
		mEmailView = (EditText) findViewById(R.id.login_account_email);
		txv_login_forgotpw = (TextView) findViewById(R.id.txv_login_forgotpw);
		txv_login_forgotpw.setOnClickListener(this);
		txv_login_register = (TextView) findViewById(R.id.txv_login_register);
		txv_login_register.setOnClickListener(this);
		login_lay = (RelativeLayout) findViewById(R.id.login_lay);
		login_lay.setOnClickListener(this);
		domainlistview = (ListView) findViewById(R.id.domainlistview);
		domainadapter = new SearchDomainsAdapter<String>(this,
				R.layout.simple_dropdown_item_1line, domains);
		
		domainlistview.setAdapter(domainadapter);
		domainlistview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// A fling in the suggestion list hides the soft keyboard.
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		domainlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Fills the field with the chosen full address, hides the list and puts the cursor
				// at the end; isSelectItem makes the watcher ignore the change this causes.
				String email = domains.get(position);
				domainlistview.setVisibility(View.GONE);
				isSelectItem = true;
				mEmailView.setText(email);
				mEmailView.setSelection(email.length());
			}
		});
		btn_show = (ImageView) findViewById(R.id.btn_show);
		btn_show.setOnClickListener(this);
		mEmailView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						switch (actionId) {
						// The keyboard's Next action moves focus to the password field and closes
						// the suggestions.
						case EditorInfo.IME_ACTION_NEXT:
							mPasswordView.requestFocus();
							domainlistview.setVisibility(View.GONE);
							return true;
						default:
							return false;
						}
					}
				});
		mEmailView.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Consumes the one-shot flag set by a suggestion pick and leaves the list hidden.
				if (isSelectItem) {
					isSelectItem = false;
					return;
				} else {
					ArrayList<String> tempdomains = new ArrayList<String>();
					String curInput = mEmailView.getText().toString();
					// Suggestions are built only for non-empty input and only while the tv_domain
					// hint is not visible; otherwise the list is hidden.
					if (!curInput.equalsIgnoreCase("")
							&& tv_domain.getVisibility() != View.VISIBLE) {
						// Without '@', every suffix is appended to the input, e.g. 'tom' becomes
						// 'tom' followed by each domain entry.
						if (!curInput.contains("@")) {
							for (String domain : defaultDomains) {
								tempdomains.add(curInput + domain);
							}
						} else {
							int pos = curInput.indexOf("@");
							String prefix = "";
							String name = curInput;
							if (pos != -1) {
								prefix = curInput.substring(pos);
								name = curInput.substring(0, pos);
							}
							for (String domain : defaultDomains) {
								if (domain.startsWith(prefix)) {
									tempdomains.add(name + domain);
								}
							}
						}
						ViewGroup.LayoutParams params = domainlistview
								.getLayoutParams();
						int domainCount;
						// Counts at most two rows. The loop adds 50dp for each counted row, but
						// the height actually applied is WRAP_CONTENT when there is at least one
						// suggestion and 0 otherwise.
						if (tempdomains.size() > 2) {
							domainCount = 2;
						} else {
							domainCount = tempdomains.size();
						}
						domains.clear();
						domains.addAll(tempdomains);
						int totalHeight = 0;
						int len = domainCount;
						for (int i = 0; i < len; i++) {
							View listItem = domainadapter.getView(i, null,
									domainlistview);
							listItem.measure(0, 0);
							totalHeight += UICommon.dip2px(context, 50.0F);
						}
						if (domainCount > 0) {
							params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						} else {
							params.height = 0;
						}
						// The adapter is notified after the shared list has been refilled, so it
						// redraws with the new suggestions.
						domainadapter.notifyDataSetChanged();
						domainlistview.setLayoutParams(params);
						domainlistview.setVisibility(View.VISIBLE);
					} else {
						domainlistview.setVisibility(View.GONE);
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		mPasswordView = (EditText) findViewById(R.id.login_account_password);
		mNextButton = (Button) findViewById(R.id.next);
		mNextButton.setOnClickListener(this);
		mActivityRootView = (RelativeLayout) findViewById(R.id.activityRoot);
		mEditLayout = (RelativeLayout) findViewById(R.id.login_editlayout);
		mTitleBg = (ImageView) findViewById(R.id.basic_title_bg);
		mImageSeparate = (ImageView) findViewById(R.id.img_login_separate);
		mTitleText = (TextView) findViewById(R.id.basic_title_text);
		mTopLogo = (ImageView) findViewById(R.id.basic_title_img);
		imageView = (ImageView) findViewById(R.id.logoimage);
		imageView.setBackgroundResource(AppTypeManager.getBasicLogo());
		suning_activation_text = (TextView)findViewById(R.id.suning_activation_text);
		tv_line = (TextView)findViewById(R.id.tv_line);
		tv_domain = (TextView)findViewById(R.id.tv_domain);
		
		// For the Suning variant, the stored accounts decide whether the domain hint is shown.
		accounts = mPreferences.getAccounts();
		// Branding and visible controls depend on the app variant reported by LibCommon; the OA
		// variant hides registration, password recovery, SMS login, the separator and both logos.
		if (LibCommon.isOAMailType()) {
			mActivityRootView
					.setBackgroundResource(R.drawable.folder_list_bg);
			mEditLayout.setBackgroundColor(getResources().getColor(R.color.oa_login_bg));
			mEmailView.setTextColor(getResources().getColor(R.color.white));
			mPasswordView.setTextColor(getResources().getColor(R.color.white));
			mTitleText.setVisibility(View.VISIBLE);
			mTitleBg.setVisibility(View.GONE);
			login_lay.setVisibility(View.GONE);
			mImageSeparate.setVisibility(View.GONE);
			txv_login_register.setVisibility(View.GONE);
			txv_login_forgotpw.setVisibility(View.GONE);
			mTopLogo.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);
		} else if (LibCommon.isSuNingMailType()) {
			mTopLogo.setVisibility(View.VISIBLE);
			mTopLogo.setImageResource(R.drawable.basic_logo_suningmail);
			// The domain hint and its divider appear when there are no accounts or none of them
			// ends with the suffix checked by isExistSuningAccount.
			if(accounts == null || accounts.length == 0 || !isExistSuningAccount(accounts)){
				tv_line.setVisibility(View.VISIBLE);
				tv_domain.setVisibility(View.VISIBLE);
			}else{
				tv_line.setVisibility(View.GONE);
				tv_domain.setVisibility(View.GONE);
			}
			mTitleText.setVisibility(View.GONE);
			suning_activation_text.setVisibility(View.VISIBLE);
			suning_activation_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			suning_activation_text.setTextColor(getResources().getColor(R.color.login_sms_text));
			// Opens the phone check screen with request code 101; that result reaches the last
			// branch of onActivityResult, which finishes this screen on RESULT_OK.
			suning_activation_text.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent it = new Intent(AccountSetupBasics.this, SuningPhoneCheckActivity.class);
					startActivityForResult(it, 101);
					overridePendingTransition(R.anim.in_from_center, R.anim.in_from_center_1);
					
				}
			});
		}else if (LibCommon.isSuNingWorkMailType()) {
			imageView.setVisibility(View.GONE);
		} else if (LibCommon.isThinkMailType()) {
			mTopLogo.setVisibility(View.VISIBLE);
			mTitleText.setVisibility(View.GONE);
		}
		// Hidden-password input type; the btn_show toggle in onClick compares the field against
		// this value.
		mPasswordView
				.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// When a session expired for an address, that address is fixed in the field and the
		// suggestion list is disabled and hidden, so only the password can be re-entered.
		sessionInvaliadEmailAddress = getIntent().getStringExtra(
				"sessioninValiadEmailAddress");
		if (sessionInvaliadEmailAddress != null
				&& !sessionInvaliadEmailAddress.equals("")) {
			mEmailView.setText(sessionInvaliadEmailAddress);
			mEmailView.setEnabled(false);
			domainlistview.setEnabled(false);
			domainlistview.setVisibility(View.INVISIBLE);
		}
		// Restores the account and provider written by onSaveInstanceState, so a recreated screen
		// continues with the same setup state.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(EXTRA_ACCOUNT)) {
			String accountUuid = savedInstanceState.getString(EXTRA_ACCOUNT);
			mAccount =  Preferences.getPreferences(this).getAccount(accountUuid);
		}
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(STATE_KEY_PROVIDER)) {
			mProvider = (Provider) savedInstanceState
					.getSerializable(STATE_KEY_PROVIDER);
		}
		// The extras are applied only when both are present.
		if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
			mEmailView.setText(email);
			mPasswordView.setText(password);
		}

	}

	/**
	 * Returns true if any account's trimmed email ends with the fixed suffix; an exception while
	 * reading the array leaves whatever result was found before it.
	 */
	private boolean isExistSuningAccount(Account[] accounts) {
		boolean isExistSuningAccount = false;
		try {
			for(int i=0;i<accounts.length;i++){
				if(accounts[i].getEmail().trim().endsWith("10035.com.cn")){
					isExistSuningAccount = true;
				}
			}
		} catch (Exception e) {
		}
		return isExistSuningAccount;
	}

	@Override
	public void onResume() {
		super.onResume();

	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.out_to_center_1,
				R.anim.out_to_center);
	}

	/**
	 * Only non-null values are written; onCreate checks for each key before restoring it.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mAccount != null) {
			outState.putString(EXTRA_ACCOUNT, mAccount.getUuid());
		}
		if (mProvider != null) {
			outState.putSerializable(STATE_KEY_PROVIDER, mProvider);
		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Returns null for other ids or when the provider has no note; OK continues with
		// finishAutoSetup, and Cancel only dismisses.
		if (id == DIALOG_NOTE) {
			if (mProvider != null && mProvider.note != null) {
				return new AlertDialog.Builder(this)
						.setMessage(mProvider.note)
						.setPositiveButton(
								getString(com.evledex.thinkmail.R.string.okay_action),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										finishAutoSetup();
									}
								})
						.setNegativeButton(
								getString(com.evledex.thinkmail.R.string.cancel_action),
								null).create();
			}
		}
		return null;
	}

	private void finishAutoSetup() {

		String userName = mEmailView.getText().toString();
		if (userName.indexOf("@") == -1) {
			userName += "@10035.com.cn";
		}
		String userPassword = mPasswordView.getText().toString();

		accountSetup = AccountSetupFactory.newInstance(mProvider, this);
		if (accountSetup != null) {
			if(mAccount == null){
				mAccount = Preferences.getPreferences(this).newAccount();
			}
			if (accountSetup.finishAutoSetup(mAccount, userName, userPassword)) {
				accountSetup.initData(mAccount);
			} else {
				onManualSetup();
			}
		} else {
			onManualSetup();
		}
	}

	/**
	 * Builds a provider from the address's domain, with IMAP on imap.<domain> port 143 and SMTP on
	 * smtp.<domain> port 25, both using ConnectionSecurity.NONE. It then follows the same
	 * setup-or-manual path as finishAutoSetup. Any exception, including one from URI building or
	 * encoding, is logged and nothing further happens.
	 */
	private void finishAutoSetupDefault() {
		String userName = mEmailView.getText().toString();
		String userPassword = mPasswordView.getText().toString();
		String[] emailParts = ThinkMailStringUtils.splitEmail(userName);
		String domain = emailParts[1];
		try {
			ConnectionSecurity coding = ConnectionSecurity.NONE;
			String recvAuthType = "PLAIN";
			Map<String, String> extra = null;
			String recvJustType = "IMAP";
			if (recvJustType.equals("IMAP")) {
				// The IMAP extras ask the store to detect its namespace and use an empty path
				// prefix.
				extra = new HashMap<String, String>();
				extra.put("autoDetectNamespace", Boolean.toString(true));
				extra.put("pathPrefix", "");
			}
			ServerSettings recvSettings = new ServerSettings("IMAP", "imap."
					+ domain, 143, coding, recvAuthType, userName, userPassword,
					extra);
			String smtpAuth = "AUTOMATIC";
			String userEnc = URLEncoder.encode(userName, "UTF-8");
			String passwordEnc = URLEncoder.encode(userPassword, "UTF-8");
			String userinfo = userEnc + ":" + passwordEnc + ":" + smtpAuth;
			mProvider = new Provider();
			mProvider.id = domain;
			mProvider.label = domain;
			mProvider.domain = domain;
			mProvider.note = null;
			mProvider.incomingUriTemplate = new URI(Store.createStoreUri(recvSettings));
			mProvider.incomingUsernameTemplate = "$email";
			mProvider.outgoingUriTemplate = new URI("smtp", userinfo, "smtp." + domain, 25, null,
					null, null);
			mProvider.outgoingUsernameTemplate = "$email";
			accountSetup = AccountSetupFactory.newInstance(mProvider, this);
			if (accountSetup != null) {
				if(mAccount == null){
					mAccount = Preferences.getPreferences(this).newAccount();
				}
				if (accountSetup.finishAutoSetup(mAccount, userName,
						userPassword)) {
					accountSetup.initData(mAccount);
				} else {
					onManualSetup();
				}
			} else {
				onManualSetup();
			}
		} catch (Exception enc) {
			LogUtil.e("ThinkMail",
					"Couldn't urlencode username or password.",
					enc);
		}
	}

	private String sessionInvaliadEmailAddress = "";
	// for umc login and middleware login.
	private static final int UMC_LOGINMAIL139_SUCCESSFUL = 65940;
	private static final int MIDDLEWARE_LOGIN_RETURN_SUCC = 65941;
	private static final int MIDDLEWARE_LOGIN_USER_PWD_ERROR = 65942;
	private static final int MIDDLEWARE_LOGIN_FREQUENTLY = 65943;
	private static final int MIDDLEWARE_LOGIN_DATA_EXCEPTION = 65944;
	private UMCAndMiddleWareLoginUtils utils = new UMCAndMiddleWareLoginUtils();
	private String errorTip = "";
	public static final int UMC_LOGIN_REQUEST_CODE = 2;
	public static final int UMC_LOGIN_REQUEST_CODE_ERROR = 3;

	/**
	 * Handles Next, and does nothing when there is no network because checkIsNetAvailable has
	 * already shown a toast. It checks, in order: non-empty email, valid address, account not
	 * already added, non-empty password. The first failure is shown as a toast. A valid address is
	 * routed by domain to the 139 login helper or to a provider lookup.
	 */
	protected void onNext() {
		String errorTip = "";
		boolean checkNet = checkIsNetAvailable();
		if (checkNet) {
			boolean valid = false;
			String email = mEmailView.getText().toString();
			if (email.indexOf("@") == -1) {
				email += "@10035.com.cn";
			}
			valid = Utility.requiredFieldValid(mEmailView);
			if (!valid) {
				errorTip = context
						.getString(R.string.emptyemail);
			} else if (!mEmailValidator.isValidAddressOnly(email)) {
				errorTip = context.getString(R.string.erroremail);
			} else if (LibCommon.isExistAccount(context, email)) {
				errorTip = context.getString(R.string.existemail);
			} else {// ==========email is right==========
				if (!Utility.requiredFieldValid(mPasswordView)) {
					errorTip = context
							.getString(R.string.emptypwd);
				} else {
					String usePassword = mPasswordView.getText().toString();
					String[] emailParts = ThinkMailStringUtils
							.splitEmail(email);
					String userEmailAddress = emailParts[0];
					String domain = emailParts[1];
					// At 139.com, an all-digit local part that TelephoneNumMatch rates as 1 or 2
					// takes the 'umcLogin' path, and a non-numeric local part takes
					// 'middlewareLogin'. A numeric local part with any other rating falls to the
					// general branch.
					boolean userEmailAddIsNum = VerificationUtil
							.isDigit(userEmailAddress);
					int telNumType = new TelephoneNumMatch(userEmailAddress)
							.matchNum();
					if (userEmailAddIsNum
							&& (telNumType == 1 || telNumType == 2)
							&& domain.equals("139.com")) {
						mProvider = utils.findProviderForDomain(
								AccountSetupBasics.this, domain, R.xml.providers);
						// If R.xml.providers has no entry for the domain, setup falls back to the
						// default IMAP/SMTP provider.
						if (mProvider == null) {
							finishAutoSetupDefault();
							return;
						}
						// The account is created once and reused if Next is pressed again.
						if(mAccount == null){
							mAccount = Preferences.getPreferences(this).newAccount();
						}
						// The login dialog is started only when the helper reports that setup
						// succeeded.
						if (utils.mail139LoginSetup(AccountSetupBasics.this,
								mProvider, mAccount, email, usePassword)) {
							LoginDialogActivity
									.fromUMCLoginDialogActivity(
											AccountSetupBasics.this, mAccount, "umcLogin");
						}
					} else if (!userEmailAddIsNum && domain.equals("139.com")) {
						mProvider = utils.findProviderForDomain(
								AccountSetupBasics.this, domain, R.xml.providers);
						if (mProvider == null) {
							finishAutoSetupDefault();
							return;
						}
						if(mAccount == null){
							mAccount = Preferences.getPreferences(this).newAccount();
						}
						if (utils.mail139LoginSetup(AccountSetupBasics.this,
								mProvider, mAccount, email, usePassword)) {
							LoginDialogActivity
									.fromUMCLoginDialogActivity(
											AccountSetupBasics.this, mAccount,
											"middlewareLogin");
						}
					} else {
						mProvider = utils.findProviderForDomain(
								AccountSetupBasics.this, domain, R.xml.providers);
						if (mProvider == null) {
							try {
								mProvider = new Provider();
								mProvider.id = domain;
								mProvider.label = domain;
								mProvider.domain = domain;
								mProvider.note = null;
								mProvider.incomingUriTemplate = new URI("http://mail."
										+ domain + "/RmWeb/mail");
								mProvider.incomingUsernameTemplate = "$email";
								mProvider.outgoingUriTemplate = new URI("http://mail."
										+ domain + "/RmWeb/mail");
								mProvider.outgoingUsernameTemplate = "$email";
							} catch (URISyntaxException e) {
								e.printStackTrace();
							}
						}

						// mProvider is still null here only if building the URI threw; in that
						// case the default IMAP/SMTP setup runs instead.
						if (mProvider == null) {
							finishAutoSetupDefault();
							return;
						}

						// A provider note is first shown in a confirm dialog; confirming continues
						// with finishAutoSetup and cancelling does nothing.
						if (mProvider.note != null) {
							new CustomContentDialog(AccountSetupBasics.this,
									new View.OnClickListener() {
										public void onClick(View v) {
											finishAutoSetup();
										}
									}, new View.OnClickListener() {
										public void onClick(View v) {

										}
									}, mProvider.note,
									getString(R.string.confirm),
									getString(com.evledex.thinkmail.R.string.cancel_action))
									.show();
						} else {
							finishAutoSetup();
						}
					}

				}
			}
			// The local errorTip is non-empty only when one of the checks above failed.
			if (!errorTip.equalsIgnoreCase("")) {
				UICommon.showShortToast(TipType.error, errorTip, 0);
			}
		}
	}

	/**
	 * After a 139 login succeeds, shows Halls for OA mail and the account
	 * list otherwise.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		// Request code 1: RESULT_OK with a setup strategy saves and lists the accounts; result 5
		// opens manual setup; UMC_LOGIN_REQUEST_CODE_ERROR passes the account's uuid, email and
		// password to SetThinkmailServerActivity and closes this screen.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK && accountSetup != null) {
				accountSetup.saveAccount(mAccount);
				accountSetup.listAccounts();
			} else if (resultCode == 5) {
				onManualSetup();
			} else if (resultCode == UMC_LOGIN_REQUEST_CODE_ERROR) {
				SetThinkmailServerActivity.actionSetThinkmailServerActivity(
						AccountSetupBasics.this, mAccount.getUuid(),
						mAccount.getEmail(), mAccount.getPassword());
				finish();
			}
		} else if (requestCode == UMC_LOGIN_REQUEST_CODE) {
			// The account is finalized through save139LoginAccount before navigation, so the next
			// screen sees it as the current account.
			if (resultCode == RESULT_OK) {
				save139LoginAccount(AccountSetupBasics.this, mAccount);
				if (LibCommon.isOAMailType()) {
					Halls.actionHalls(AccountSetupBasics.this);
				} else {
					Accounts.listAccounts(this, true);
				}
				finish();
				overridePendingTransition(R.anim.out_to_center_1,
						R.anim.out_to_center);
			}
		} else {
			// Any other request code, such as 101 from the phone check, closes this screen on
			// RESULT_OK.
			if (resultCode == RESULT_OK) {
				finish();
				overridePendingTransition(R.anim.out_to_center_1,
						R.anim.out_to_center);
			}
		}
	}

	/**
	 * Opens the account info screen unless LibCommon.isOurHttpServer is true for the account; any
	 * exception is only logged, so this screen stays open.
	 */
	private void onManualSetup() {
		try {
			if (!LibCommon.isOurHttpServer(mAccount)) {
				AccountSetupAccountInfo.actionSelectAccountInfo(this, mAccount, true);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left_scale);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			onNext();
			break;
		case R.id.btn_show:
			// 129 equals TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD, the hidden type set in
			// onCreate. Each press switches between that type and the visible-password type, keeps
			// the cursor at the end and swaps the eye icon.
			if (mPasswordView.getInputType() == 129) {
				mPasswordView
						.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD+InputType.TYPE_CLASS_TEXT);
				Editable etable = mPasswordView.getText();
				Selection.setSelection(etable, etable.length());
				btn_show.setBackgroundResource(R.drawable.visible);
			} else {
				mPasswordView
						.setInputType(129);
				Editable etable = mPasswordView.getText();
				Selection.setSelection(etable, etable.length());
				btn_show.setBackgroundResource(R.drawable.invisible);
			}
			break;
		case R.id.txv_login_forgotpw:
			forwardActivity(RetrivePasswordActivity.class);
			break;
		case R.id.txv_login_register:
			forwardActivity(RegisterActivity.class);
			break;
		case R.id.login_lay:
			forwardActivity(SmsLoginActivity.class);
			break;
		case R.id.sms_login_bottom:
			forwardActivity(SmsLoginActivity.class);
			break;
		}
	}

	/**
	 * Shows the no-network toast itself and returns false, so callers only need to stop.
	 */
	private boolean checkIsNetAvailable() {
		boolean IsNetAvailable = Util
				.isNetworkAvailable(this);
		if (!IsNetAvailable) {
			String errorTip = getString(R.string.have_no_net);
			showToast(errorTip);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * An empty tip is ignored, so no blank toast appears.
	 */
	private void showToast(String errorTip) {
		if (!errorTip.equalsIgnoreCase("")) {
			UICommon.showShortToast(TipType.error, errorTip, 0);
		}
	}

	/**
	 * Finalizes an account after a 139 login: it uses the email as the description, sets 30-minute
	 * checks, saves, enables services and makes the account current. It then asks the messaging
	 * controller whether the account is on the app's server, and the listener adjusts the account
	 * when the answer comes back.
	 */
	public static void save139LoginAccount(Context context, Account mAccount) {
		mAccount.setDescription(mAccount.getEmail());
		mAccount.setAutomaticCheckIntervalMinutes(30);
		mAccount.save(Preferences.getPreferences(context));
		com.evledex.thinkmail.lib.ThinkMailSDKManager
				.setServicesEnabled(context);
		Preferences preferences = Preferences
				.getPreferences(com.evledex.thinkmail.lib.ThinkMailSDKManager.instance
						.getApplication());
		preferences.setCurrentAccount(mAccount);
		IMessagingControllerFactory
				.create(mAccount,
						com.evledex.thinkmail.lib.ThinkMailSDKManager.instance
								.getApplication())
				.updateAccountIsOurServer(mAccount, new MessagingListener() {
					@Override
					public void searchAccountOurServerStarted(Account account) {
						super.searchAccountOurServerStarted(account);
					}

					@Override
					public void searchAccountOurServerFailed(Account account) {
						super.searchAccountOurServerFailed(account);
					}

					@Override
					public void searchAccountOurServerSucceed(Account account) {
						// A result of 1 from isOurServer sets the interval to -1 and calls
						// bindUid; any other value restores 30-minute checks and calls unBindUid.
						if (mAccount
								.isOurServer(Preferences
										.getPreferences(com.evledex.thinkmail.lib.ThinkMailSDKManager.instance
												.getApplication())) == 1) {
							mAccount.setAutomaticCheckIntervalMinutes(-1);
							LibCommon.bindUid(mAccount);
						} else {
							mAccount.setAutomaticCheckIntervalMinutes(30);
							LibCommon.unBindUid(mAccount);
						}
						// Saved again because the interval has changed since the first save in
						// save139LoginAccount.
						mAccount.save(Preferences
								.getPreferences(com.evledex.thinkmail.lib.ThinkMailSDKManager.instance
										.getApplication()));
						super.searchAccountOurServerSucceed(account);
					}
				});
	}
}
