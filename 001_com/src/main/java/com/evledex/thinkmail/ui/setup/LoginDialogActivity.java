/*
 * Runs the login step of account setup behind a progress screen. A static starter packs the
 * account uuid, credentials and a loginType into an Intent; onCreate reads them, and onStart
 * starts one of three flows: UMC password, direct middleware password, or SMS code. Network work
 * runs on background threads and reports back through sendMsg to mHandler on the main thread. The
 * handler either shows an error toast and finishes, or passes the session to startCheck.
 * startCheck stores account details, requests aliases, lists folders and, when needed, waits for a
 * database-upgrade broadcast before finishing with RESULT_OK.
 */
package com.evledex.thinkmail.ui.setup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.library.util.StringUtil;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.EvtLogUtil;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.helper.Mail139SharedPreferences;
import com.evledex.thinkmail.lib.helper.UMCAndMiddleWareLoginUtils;
import com.evledex.thinkmail.lib.httpmail.HttpMailController;
import com.evledex.thinkmail.lib.httpmail.control.BaseRequestControl;
import com.evledex.thinkmail.lib.httpmail.control.entity.Login139AuthBean;
import com.evledex.thinkmail.lib.httpmail.control.entity.LoginReturnBean;
import com.evledex.thinkmail.lib.httpmail.control.entity.Mail139AuthBean;
import com.evledex.thinkmail.lib.httpmail.control.entity.MiddleWareBean;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.service.DatabaseUpgradeService;
import com.evledex.thinkmail.lib.util.ThinkMailStringUtils;
import com.evledex.thinkmail.ui.util.AnalysisLogin139AuthXML;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.suning.SNEmail.R;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import mail139.umcsdk.UMCSDK;
import mail139.umcsdk.interfaces.CallbackGetAuthToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;

public class LoginDialogActivity extends Activity implements View.OnClickListener{
	private static final String TAG=LoginDialogActivity.class.getSimpleName();
	/**
	 * Carries the account uuid; onCreate looks it up in Preferences first and falls back to the
	 * registered copy saved by the static starters.
	 */
	protected static final String EXTRA_ACCOUNT = "com.evledex.thinkmail.LoginActivity.account";
	protected static final String EXTRA_CHECK_INCOMING = "checkIncoming";
	protected static final String EXTRA_CHECK_OUTGOING = "checkOutgoing";
	/**
	 * Request codes let the caller's onActivityResult tell the password flow (2) from the SMS flow
	 * (3); ACTIVITY_FINISH_RESULT is the result code set when folder listing fails, distinct from
	 * RESULT_OK.
	 */
	public static final int UMC_LOGIN_REQUEST_CODE = 2;
	public static final int SMS_LOGIN_REQUEST_CODE = 3;
	public static final int ACTIVITY_FINISH_RESULT = 5;
	
	private TextView mMessageView;
	private ProgressBar mProgressBar;
	private boolean mCheckOutgoing;
	private boolean mCheckIncoming;
	/**
	 * Set in onDestroy and checked by setMessage's posted runnable, so a message posted late never
	 * writes to a destroyed view.
	 */
	private boolean mDestroyed;
	private boolean mCanceled;
	/**
	 * Guards onStart so the login runs once per instance, even when the activity is stopped and
	 * restarted.
	 */
	private boolean mLoginStarted;
	protected Account mAccount;
	private Mail139AuthBean mail139AuthBean;
	private Handler myHandler=new Handler();
	private Handler handler=new Handler();
	private int trynums=0;
	private final int MAX_TRY_NUM=2;
	private boolean loginReturned=false;
	private int defaulttimeout=3500;
	
	/**
	 * In the SMS flow, onCreate stores the SMS code in password, so smsCodeLogin receives it as
	 * its second argument.
	 */
	private String errorTip = "";
	private String username = "";
	private String password = "";
	private boolean isSmsCodeLogin = false;
	private String loginType = "";
	
	/**
	 * Message codes for mHandler; sendMsg pairs each with a payload, and only the two success
	 * codes carry a LoginReturnBean, the others carry null.
	 */
	private static final int LOGIN_FAIL = 0x00010193;
	private static final int MIDDLEWARE_LOGIN_SYSTEM_BUSY = 0x00010192;
	private static final int UMC_LOGINMAIL139_SUCCESSFUL = 0x00010194; 
	private static final int MIDDLEWARE_LOGIN_RETURN_SUCC = 0x00010195;
	private static final int MIDDLEWARE_LOGIN_USER_PWD_ERROR = 0x00010196;
	private static final int MIDDLEWARE_LOGIN_FREQUENTLY = 0x00010197;
	private static final int MIDDLEWARE_LOGIN_DATA_EXCEPTION = 0x00010198;
	private static final int MIDDLEWARE_LOGIN_NO_REGISTER_USER = 0x00010199;
	
	private RelativeLayout progressLay;
	private Context mContext;
	
	/**
	 * Starts the password-based flow (loginType "umcLogin" or "middlewareLogin") for a result
	 * under UMC_LOGIN_REQUEST_CODE, passing the first element of the split email as username.
	 */
	public static void fromUMCLoginDialogActivity(Activity context,Account account,String loginType) {
		String s[] = ThinkMailStringUtils.splitEmail(account.getEmail().toString());
		Intent i = new Intent(context, LoginDialogActivity.class);
		i.putExtra(EXTRA_ACCOUNT, account.getUuid());
		i.putExtra("password", account.getPassword());
		i.putExtra("username", s[0]);
		i.putExtra("isSmsCodeLogin", false);
		i.putExtra("loginType", loginType);
		// The account is saved as a register before launch so onCreate can still resolve the uuid
		// through Account.getRegister when Preferences has no such account yet.
		account.saveRegister(Preferences.getPreferences(context));
		context.startActivityForResult(i, UMC_LOGIN_REQUEST_CODE);
		context.overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}
	/**
	 * 点击验证码登陆按钮后
	 * @param context
	 * @param account
	 * @param loginType
	 * @param userTelNumber
	 * @param smsCode
	 */
	public static void fromSmsCodeLoginDialogActivity2(Activity context,Account account,String loginType,String userTelNumber,String smsCode) {
		// Same launch pattern as the password starter, but sends the phone number as username and
		// the SMS code under its own key, with isSmsCodeLogin true and SMS_LOGIN_REQUEST_CODE.
		Intent i = new Intent(context, LoginDialogActivity.class);
		i.putExtra(EXTRA_ACCOUNT, account.getUuid());
		i.putExtra("smsCode", smsCode);
		i.putExtra("username", userTelNumber);
		i.putExtra("isSmsCodeLogin", true);
		i.putExtra("loginType", loginType);
		i.putExtra(EXTRA_ACCOUNT, account.getUuid());
		account.saveRegister(Preferences.getPreferences(context));
		context.startActivityForResult(i, SMS_LOGIN_REQUEST_CODE);
		context.overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);

		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.theme_blue);
		setContentView(R.layout.account_setup_check_settings);
		this.getWindow().setBackgroundDrawableResource(R.drawable.wholebg);
		// These broadcast fields are only filled when folder listing finds the databases out of
		// date; starting them as null lets onDestroy skip unregistering when nothing was
		// registered.
		mLocalBroadcastManager = null;
		mBroadcastReceiver = null;
		mIntentFilter = null;
		trynums = 0;
		mContext=this;

		progressLay = (RelativeLayout) findViewById(R.id.progress_lay);

		mMessageView = (TextView) findViewById(R.id.progress_message);
		mProgressBar = (ProgressBar)findViewById( R.id.progress_main);
		Button Cancel = (Button)this.findViewById(R.id.cancel);
        Cancel.setOnClickListener(this);
        // The cancel button is hidden, so the screen shows only the indeterminate progress and
        // message.
        Cancel.setVisibility(View.GONE);
		setMessage(R.string.account_setup_check_settings_retr_info_msg);
		mProgressBar.setIndeterminate(true);

		String accountUuid = getIntent().getStringExtra(EXTRA_ACCOUNT);
		// Preferences holds accounts already set up; a new account exists only as the register
		// written by the starter.
		mAccount = Preferences.getPreferences(this).getAccount(accountUuid);
		if (mAccount == null) {
			mAccount = Account.getRegister(Preferences.getPreferences(this),
					accountUuid);
		}
		mCheckIncoming = getIntent().getBooleanExtra(EXTRA_CHECK_INCOMING,
				false);
		mCheckOutgoing = getIntent().getBooleanExtra(EXTRA_CHECK_OUTGOING,
				false);
		
		isSmsCodeLogin = getIntent().getBooleanExtra("isSmsCodeLogin",false);
		loginType = getIntent().getStringExtra("loginType");

		// Without a loginType, the credential fields stay empty and onStart also returns, so no
		// login is attempted.
		if(loginType==null||loginType.equals("")){
			return;
		}
		//如果是用户名密码登陆
		if(!isSmsCodeLogin&&(loginType.equals("umcLogin")||loginType.equals("middlewareLogin"))){
			username = getIntent().getStringExtra("username");
			password = getIntent().getStringExtra("password");
			Mail139SharedPreferences.getInstance().put(this, mAccount.getEmail()+"_isFromSmsLogin", "0");
		}else if(loginType.equals("smsLogin")){
			username = getIntent().getStringExtra("username");
			password = getIntent().getStringExtra("smsCode");
			Mail139SharedPreferences.getInstance().put(this, mAccount.getEmail()+"_isFromSmsLogin", "1");

		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// Login is started from onStart rather than onCreate, but only once per activity
		// instance. A missing or empty loginType starts
		// nothing and leaves the progress screen open.
		if(mLoginStarted||loginType==null||loginType.equals("")){
			return;
		}
		mLoginStarted = true;
		//如果是用户名密码登陆
		if(!isSmsCodeLogin&&loginType.equals("umcLogin")){
			loginThinkMailFromUMC(username, password);
		}else if(!isSmsCodeLogin&&loginType.equals("middlewareLogin")){
			loginThinkMailFromMiddleware(username, password);
		}else if(loginType.equals("smsLogin")){
			smsCodeLogin(username, password);
		}
	}
	
	/**
	 * Posting to myHandler, which is bound to the thread that built the activity, lets callers
	 * update the message text from any thread.
	 */
	private void setMessage(final int resId) {
		myHandler.post(new Runnable() {
			public void run() {
				if (!mDestroyed) {
					mMessageView.setText(getString(resId));
				}
			}
		});
	}
	
	/**
	 * Marking canceled and destroyed here stops pending setMessage runnables; the receiver
	 * registered during a database upgrade is released only if it was created.
	 */
	public void onDestroy() {
		super.onDestroy();
		mDestroyed = true;
		mCanceled = true;
		if (mLocalBroadcastManager != null && mBroadcastReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
		}

	}
	
	private void onCancel() {
		mCanceled = true;
		setMessage(R.string.account_setup_check_settings_canceling_msg);
	}
	/**
	 * Only the cancel button is routed here; onCancel sets the flag and swaps the message text.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			onCancel();
			break;
		}
	}
	
	/**
	 * Logs in through UMCSDK with login type "1" (password). On success the returned passId and
	 * token fields go to login139init to obtain a mail session; any failure shows a toast and
	 * finishes.
	 */
	private void loginThinkMailFromUMC(String userLoginName,String userLoginPwd) {
		UMCSDK.getInstance().login(LoginDialogActivity.this, userLoginName, userLoginPwd, "1", new CallbackGetAuthToken() {
			@Override
			public void onCallback(boolean succ, String errorCode, String desc, String passId, String authToken, String tokenNonce, String tokenTimeStamp, String machineCode) {
				Log.i("!!!...lhy...", "succ ="+succ+"errorCode= "+errorCode);
				if(succ){
					login139init(passId, authToken, tokenNonce, tokenTimeStamp, machineCode);
				}else if(errorCode!=null&&!errorCode.equals("")&&errorCode.equals("206")){
					errorTip = getString(R.string.have_no_user);
					showToast(errorTip);
					finish();
				}else if(errorCode!=null&&!errorCode.equals("")&&errorCode.equals("210")){
					errorTip = getString(R.string.password_error);
					showToast(errorTip);
					finish();
				}else{
					errorTip = getString(com.evledex.thinkmail.R.string.login_failed);
					showToast(errorTip);
					finish();
				}
			}
		});
	}
	
	/**
	 * 使用验证码登录
	 * @param userName
	 * @param smsCode
	 */
	private void smsCodeLogin(final String userName,String smsCode) {
		// If UMCSDK already holds a platform account for this user name, a token is requested for
		// it instead of logging in again with the SMS code.
		android.accounts.Account umcAccount = UMCSDK.getInstance().getAccount(this, userName);
		if(umcAccount!=null){
			getAuthToken(umcAccount);
		}else{
			// Login type "2" sends the SMS code in place of a password; error codes "104", "103"
			// and "206" map to the sms_error, sms_overdue and have_no_user texts.
			UMCSDK.getInstance().login(this, userName, smsCode, "2", new CallbackGetAuthToken() {
				@Override
				public void onCallback(boolean succ, String errorCode, String desc, String passId, String authToken, String tokenNonce, String tokenTimeStamp, String machineCode) {
					if(succ){
						// The state flag is written off the main thread under a key built from the
						// user name, then the session exchange starts without waiting for it.
						new Thread(new Runnable() {
							public void run() {
								Mail139SharedPreferences.getInstance().put(LoginDialogActivity.this, userName+"@139.com_userPwdState", "2");
							}
						}).start();
						login139init(passId, authToken, tokenNonce, tokenTimeStamp, machineCode);
					}else if(errorCode!=null&&!errorCode.equals("")&&errorCode.equals("104")){
						errorTip = getString(R.string.sms_error);
						showToast(errorTip);
						finish();
					}else if(errorCode!=null&&!errorCode.equals("")&&errorCode.equals("103")){
						errorTip = getString(R.string.sms_overdue);
						showToast(errorTip);
						finish();
					}else if(errorCode!=null&&!errorCode.equals("")&&errorCode.equals("206")){
						errorTip = getString(R.string.have_no_user);
						showToast(errorTip);
						finish();
					}else{
						errorTip = getString(com.evledex.thinkmail.R.string.login_failed);
						showToast(errorTip);
						finish();
					}
				}
			});
		}
	}
	
	/**
	 * 用139邮箱接口换取sid、RMKEY
	 * @param bean
	 */
	private void loginRequestSID_RMK(Mail139AuthBean bean) {
		final String system = "https://mail.10086.cn/s?func=login:getMailAuthentication";
		final String requestXML = UMCAndMiddleWareLoginUtils.build139AuthXML(bean);
		if(requestXML==null||requestXML.equals("")) return;
		new Thread(new Runnable() {
			public void run() {
				String requentJson = UMCAndMiddleWareLoginUtils.sendMiddlewareLogin(system, requestXML);
				if(requentJson==null||requentJson.equals("")) {
					sendMsg(null, MIDDLEWARE_LOGIN_DATA_EXCEPTION);
					return;
				}
				AnalysisLogin139AuthXML analysisLogin139AuthXML = new AnalysisLogin139AuthXML();
				Login139AuthBean login139AuthBean = analysisLogin139AuthXML.getlogin139AuthObject(new InputSource(new StringReader(requentJson)));
				
				if(login139AuthBean.getResultcode().equals("S_OK")){
					saveAuthSharedPrefs(login139AuthBean.getPartId());
					saveLoginSession(login139AuthBean.getSid(), login139AuthBean.getRmKey(), login139AuthBean.getUserTelNumber());
					sendMsg(login139AuthBean, UMC_LOGINMAIL139_SUCCESSFUL);
				}else{
					sendMsg(null, LOGIN_FAIL);
				}
			}
		}).start();
	}
	
	/**
	 * Sends the email address and password as an XML body on a background thread, then maps the
	 * JSON "code" of the reply to a handler message.
	 */
	private void loginThinkMailFromMiddleware(String userEmailAddress,String userPassword) {
		MiddleWareBean bean = new MiddleWareBean();
		bean.setLoginName(userEmailAddress);
		bean.setLoginPassword(userPassword);
		final String requestXML = UMCAndMiddleWareLoginUtils.buildMiddleWareXML(bean);
		new Thread(new Runnable() {
			public void run() {
				String url = "https://mail.10086.cn/login/inlogin.action";
				String loginReturnString = UMCAndMiddleWareLoginUtils.sendMiddlewareLogin(url,requestXML);
				if(loginReturnString==null||loginReturnString.equals("")){
					sendMsg(null, MIDDLEWARE_LOGIN_DATA_EXCEPTION);
					return;
				}
				try {
					JSONObject jsonobject = new JSONObject(loginReturnString);
					String code = jsonobject.getString("code");
					Log.i("!!!...lhy...", "code ="+code);
					// S_OK saves partId and the session before posting the success message, so the
					// handler and startCheck run after the sid is stored. S001 becomes a password
					// error, S002/S003/S004 an unregistered user, S011 "too frequent", S008
					// "system busy", and anything else a generic failure.
					if(code!=null&&!code.equals("")&&code.equals("S_OK")){
						LoginReturnBean loginReturnBean = UMCAndMiddleWareLoginUtils.analysisLoginJson(loginReturnString);
						saveAuthSharedPrefs(loginReturnBean.getPartid());
						saveLoginSession(loginReturnBean.getSid(), loginReturnBean.getRmkey(), loginReturnBean.getUerNumber());
						sendMsg(loginReturnBean, MIDDLEWARE_LOGIN_RETURN_SUCC);
					}else if(code!=null&&!code.equals("")&&code.equals("S001")){
						sendMsg(null, MIDDLEWARE_LOGIN_USER_PWD_ERROR);
					}else if((code!=null&&!code.equals("")&&code.equals("S002"))||code.equals("S004")||code.equals("S003")){
						sendMsg(null, MIDDLEWARE_LOGIN_NO_REGISTER_USER);
					}else if(code!=null&&!code.equals("")&&code.equals("S011")){
						sendMsg(null, MIDDLEWARE_LOGIN_FREQUENTLY);
					}else if(code!=null&&!code.equals("")&&code.equals("S008")){
						sendMsg(null, MIDDLEWARE_LOGIN_SYSTEM_BUSY);
					}else{
						sendMsg(null, LOGIN_FAIL);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					sendMsg(null, MIDDLEWARE_LOGIN_DATA_EXCEPTION);
				}
			}
		}).start();
	}
	
	/**
	 * Stores partId under the account's email address as the key, on a separate thread so the
	 * caller is not blocked.
	 */
	private void saveAuthSharedPrefs(final String partId) {
		new Thread(new Runnable() {
			public void run() {
				Mail139SharedPreferences.getInstance().put(LoginDialogActivity.this, mAccount.getEmail(), partId);
			}
		}).start();
	}
	
	/**
	 * Builds the session map and also persists it as one comma-joined string. For example, sid
	 * "abc", rmkey "k1" and number "555" are stored as "abc,RMKEY=k1,555" under the account email.
	 */
	private void saveLoginSession(String Sid,String Rmkey,String userTelNumber ){
		HashMap<String, String> loginInfos=new HashMap<String, String>();
		loginInfos.put("sid",Sid);
		loginInfos.put("cookie","RMKEY="+Rmkey);
		loginInfos.put("mobileNumber",userTelNumber);
		// The real name is unknown at this point; it arrives later in the handler through the
		// LoginReturnBean.
		loginInfos.put("trueName",null);
		loginInfos.put("summary",mAccount.getEmail());
		
		LibCommon.saveLoginStringValue(this, mAccount.getEmail(), Sid+","+"RMKEY="+Rmkey+","+userTelNumber);
		onLoginResponse(loginInfos);
	}
	
	/**
	 * Only the sid is used from the map: it is added as a GET parameter to rb, and an empty or
	 * null sid adds nothing.
	 */
	private void onLoginResponse(HashMap<String, String> loginInfos){
		String sid = loginInfos.get("sid");
		if(!TextUtils.isEmpty(sid))
			addGetParam("sid", sid);
	}
	
	/**
	 * Collects GET parameters for later requests; after a successful login it holds the sid.
	 */
	protected final RequestBuilder rb = new RequestBuilder();
	public void addGetParam(String key, String v) {
		rb.addGetParam(key, v);
	}
	
	/**
	 * Called from worker threads and SDK callbacks; Message.obtain takes a pooled message, and
	 * mHandler delivers it on the thread that created the activity.
	 */
	private void sendMsg(Object object,int msgWhat){
		Message msg=Message.obtain();
		msg.what=msgWhat;
		msg.obj=object;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Created during activity construction, so handleMessage runs on the main thread and may
	 * safely call finish, getString and startCheck.
	 */
	final Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MIDDLEWARE_LOGIN_SYSTEM_BUSY://系统当前繁忙
				errorTip = getString(R.string.system_busy);
				showToast(errorTip);
				finish();
				break;
			// The payload is cast to LoginReturnBean; the phone number passes through
			// getProcessedMobile before use, and the aliases give the passid and alias addresses.
			case UMC_LOGINMAIL139_SUCCESSFUL://用code换取sid、RMkey，并获取139邮箱别名登陆成功
				LoginReturnBean auth139Bean = (LoginReturnBean) msg.obj;
				final String sid1 = auth139Bean.getSid();
				final String rmk1 = auth139Bean.getRmkey();
				final String userTelNumber1 = StringUtil.getProcessedMobile(auth139Bean.getUerNumber());
				final String pardId1 = auth139Bean.getPartid();
				String trueName1=auth139Bean.getTrueName();
				final String passidEmailAddress1=auth139Bean.getLoginReturnAliases().getAliasFetion();
				final String aliasEmailAddress1=auth139Bean.getLoginReturnAliases().getAliasName();

				// CalendarSDK receives the same session on a worker thread, while startCheck
				// continues on the main thread without waiting.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						setCalendarSDKCredentials(userTelNumber1, rmk1, sid1, pardId1);
					}
				}).start();
				// The account's own email, not an alias, is passed to startCheck, which derives
				// the domain suffix from it.
				startCheck(sid1, userTelNumber1, trueName1, mAccount.getEmail(),passidEmailAddress1,aliasEmailAddress1);
				break;
			// Same path as the UMC success case; the two are kept apart only by message code,
			// which tells which flow produced the bean.
			case MIDDLEWARE_LOGIN_RETURN_SUCC://登陆成功，并获取139邮箱别名登陆成功
				loginReturned=true;
				LoginReturnBean bean = (LoginReturnBean) msg.obj;
				final String sid = bean.getSid();
				final String rmk = bean.getRmkey();
				final String userTelNumber = StringUtil.getProcessedMobile(bean.getUerNumber());
				final String pardId = bean.getPartid();
					
				final String passidEmailAddress=bean.getLoginReturnAliases().getAliasFetion();
				
				final String aliasEmailAddress=bean.getLoginReturnAliases().getAliasName();
				new Thread(new Runnable() {
					@Override
					public void run() {
						setCalendarSDKCredentials(userTelNumber, rmk, sid, pardId);
					}
				}).start();
				startCheck(sid, userTelNumber, bean.getTrueName(), mAccount.getEmail(),passidEmailAddress,aliasEmailAddress);
				break;
			// Each error case finishes without setResult, so the caller receives the default
			// RESULT_CANCELED along with the toast.
			case MIDDLEWARE_LOGIN_USER_PWD_ERROR:/**用户名或者密码错误**/
				loginReturned=true;
				errorTip = getString(R.string.error);
				showToast(errorTip);
				finish();
				break;
			case MIDDLEWARE_LOGIN_FREQUENTLY:/**登陆频繁**/
				loginReturned=true;
				errorTip = getString(R.string.request_frequently);
				showToast(errorTip);
				finish();
				break;
			case MIDDLEWARE_LOGIN_DATA_EXCEPTION:/** 数据异常 **/
				loginReturned=true;
				errorTip = getString(R.string.data_exception);
				showToast(errorTip);
				finish();
				break;
			case LOGIN_FAIL:/**登录失败**/
				errorTip = getString(com.evledex.thinkmail.R.string.login_failed);
				showToast(errorTip);
				finish();
				break;
			case MIDDLEWARE_LOGIN_NO_REGISTER_USER:/**没有注册该用户，邮箱别名不对**/
				errorTip = getString(R.string.alias_phonenum_have_no);
				showToast(errorTip);
				finish();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * An empty message is skipped, so no blank toast is shown.
	 */
	private void showToast(String errorString) {
		if(!errorString.equalsIgnoreCase("")){
			UICommon.showShortToast(TipType.error, errorString, 0);
		}
	}
	
	/**
	 * Hands the session credentials to the calendar SDK singleton; it runs on a worker thread from
	 * mHandler.
	 */
	private void setCalendarSDKCredentials(String account, String rmkey,
			String sid, String partId) {
		CalendarSDK instance = CalendarSDK.getInstance(this);
		instance.setSessionCredentials(account, rmkey, sid, partId);
	}
	
	/**
	 * Completes setup after a login. An empty sid finishes at once with RESULT_OK. Otherwise it
	 * sets the contact server, writes the real name into the default signature, starts an async
	 * alias request, and lists folders. The folder listing decides the activity's result.
	 */
	private void startCheck(String sid, String telNumber, String trueName,
			String emailAddres,final String passidEmailAddress,String aliasEmailAddress) {
		final String telNumberFinal = telNumber;
		Context act=this.getApplication().getApplicationContext();
		if (!TextUtils.isEmpty(sid)) {
			// 设置邮件的服务器地址
			mAccount.setContactServer(
					LibCommon.getHttpUrlDomainByAccount(mAccount),
					Preferences.getPreferences(ThinkMailSDKManager.instance
							.getApplication()));
			int pos = emailAddres.indexOf("@");
			emailAddres.substring(0, pos);
			final String suffix = emailAddres.substring(pos);
			// Signature edits are best-effort: any exception is printed, and setup goes on with
			// the old signature.
			try {
				// 处理 trueName：写入账户名称，并在默认签名中加上该名称
				EvtLogUtil.writeLogToFile("onLoginResponse", "end", "truename:"
						+ trueName);
				mAccount.setName(trueName);
				String defaultsign = LibCommon.getDefaultSign(mAccount);
				System.out.println("defaultsign = " + defaultsign + " lhy");
				System.out.println("trueName = " + trueName + " lhy");
				// Only a signature containing the app's "sent via" phrase is changed; with app
				// name "App" and true name "Name", "使用App发送" becomes "Name 使用App发送".
				if (defaultsign.contains(LibCommon.getAppName() + "发送")) {
					defaultsign = defaultsign.replace("使用"
							+ LibCommon.getAppName() + "发送", trueName
							+ " 使用" + LibCommon.getAppName() + "发送");
					mAccount.setSignInfo(defaultsign);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The alias request runs apart from the folder listing below; its Observer may fire
			// before or after this activity finishes, and it writes only to mAccount.
			HttpMailController.getInstance(ThinkMailSDKManager.instance
					.getApplication()).requestAlias(act, mAccount, 
					emailAddres, new Observer() {
				@Override
				public void update(Observable observable, Object data) {

					// A failed request leaves the alias fields as they were; a JSON error is
					// printed and ignored.
					BaseRequestControl.Result result = (BaseRequestControl.Result) data;
					boolean suc = result.isSuc();
					try {
						if (suc) {
							JSONObject obj = new JSONObject((String) result
									.getData());
							JSONArray aliasArray = (JSONArray) obj.get("var");
								// alias表示实际使用的地址
								int j = aliasArray.length();
								String strAlias="";
								String strInfos="";
								
								for (int i = 0; i < j; i++) {
									String alias = aliasArray.getString(i);
									strInfos+=alias+suffix+";";
									
									if ((!LibCommon.isNumeric(alias))&&strAlias.equalsIgnoreCase("")){
										strAlias=alias;
									}
								}
								
								// If all aliases are numeric, the first entry is used instead; an
								// empty array leaves the alias empty.
								if (strAlias == null
										| strAlias.equalsIgnoreCase("")
										| strAlias.equalsIgnoreCase("null")) {
									if (aliasArray.length() > 0) {
										strAlias = aliasArray.getString(0);
									}
									else
									{
										strAlias = "";
									}
								}

								// The literal text "null" is treated like no alias, so the account
								// alias is cleared.
								if (strAlias != null
										&& !strAlias.equalsIgnoreCase("")
										&& !strAlias.equalsIgnoreCase("null")) {
									mAccount.setAlias(strAlias + suffix);

								} else {
									mAccount.setAlias("");
								}
								mAccount.setAllAliasInfos(strInfos);
								Preferences preferences=Preferences
								.getPreferences(ThinkMailSDKManager.instance
										.getApplication());
								//设置登陆的手机号
								mAccount.setMobileTelNumber(telNumberFinal,preferences);
								// The phone number and passid address are saved with the shared
								// Preferences before the uid is bound from the updated account.
								mAccount.setPassidEmailAddress(passidEmailAddress,preferences);
								LibCommon.bindUid(mAccount);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			// The factory picks the messaging controller for this account; the true flag is passed
			// through to listFolders.
			IMessagingController messagingController = IMessagingControllerFactory.
					create(mAccount, getApplication());

			if (messagingController != null) {
				messagingController.listFolders(mAccount, true, new MessagingListener() {
					@Override
					public void listFoldersFailed(Account account, String message) {
						// A failed folder listing ends setup with ACTIVITY_FINISH_RESULT and a
						// connect-failure warning, so the caller can tell it from a failed login.
						setResult(ACTIVITY_FINISH_RESULT);
						finish();
						overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
						UICommon.showShortToast(TipType.warn, 
								getString(com.evledex.thinkmail.R.string.connectserverfail), 0);

					}

					@Override
					public void listFolders(Account account, Folder[] folders) {
						// If the databases are current, setup is complete; otherwise the activity
						// stays open until the upgrade service broadcasts completion.
						if (ThinkMailSDKManager.areDatabasesUpToDate()) {
							setResult(RESULT_OK);
							finish();
							overridePendingTransition(android.R.anim.fade_in,
									android.R.anim.fade_out);
						} else {
							// The receiver is registered before the service starts, so the
							// completion broadcast cannot arrive unheard; onDestroy unregisters
							// it.
							mLocalBroadcastManager = LocalBroadcastManager.getInstance(LoginDialogActivity.this);
							mBroadcastReceiver = new UpgradeDatabaseBroadcastReceiver();
							mIntentFilter = new IntentFilter("DatabaseUpgradeService.upgradeProgress");
							mIntentFilter.addAction("DatabaseUpgradeService.upgradeComplete");
							mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mIntentFilter);
							DatabaseUpgradeService.startService(LoginDialogActivity.this);
						}
					}
				});
			}
		} else {
			// With no sid there is nothing to set up on the server side, so the activity reports
			// success at once.
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}

	}
	protected LocalBroadcastManager mLocalBroadcastManager;
	protected UpgradeDatabaseBroadcastReceiver mBroadcastReceiver;
	protected IntentFilter mIntentFilter;
	/**
	 * Listens on LocalBroadcastManager for the upgrade service's actions; progress is ignored, and
	 * completion finishes the activity with RESULT_OK.
	 */
	class UpgradeDatabaseBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("DatabaseUpgradeService.upgradeProgress".equals(action)) {
			} else if ("DatabaseUpgradeService.upgradeComplete".equals(action)) {
				LoginDialogActivity.this.setResult(RESULT_OK);
				finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		}
	}
	
	/**
	 * Requests a fresh token for the stored platform account. On success it joins the same session
	 * exchange as a normal login; on any failure it logs the user out of UMCSDK first, so the next
	 * attempt starts from a full login.
	 */
	private void getAuthToken(android.accounts.Account umcAccount) {
		UMCSDK.getInstance().getAuthToken(this, umcAccount, new CallbackGetAuthToken() {
			@Override
			public void onCallback(boolean succ, String errorCode, String desc, String passId, String authToken, String tokenNonce, String tokenTimeStamp, String machineCode) {
				if(succ){
					login139init(passId, authToken, tokenNonce, tokenTimeStamp, machineCode);
				}else if(errorCode!=null&&!errorCode.equals("")&&errorCode.equals("206")){
					UMCSDK.getInstance().logOut(LoginDialogActivity.this, username);
					errorTip = getString(R.string.have_no_user);
					showToast(errorTip);
					finish();
				}else if(errorCode!=null&&!errorCode.equals("")&&errorCode.equals("210")){
					UMCSDK.getInstance().logOut(LoginDialogActivity.this, username);
					errorTip = getString(R.string.password_error);
					showToast(errorTip);
					finish();
				}else{
					UMCSDK.getInstance().logOut(LoginDialogActivity.this, username);
					errorTip = getString(com.evledex.thinkmail.R.string.login_failed);
					showToast(errorTip);
					finish();
				}
			}
		});
	}
	
	/**
	 * Exchanges the UMC token for a mail session on a new thread, building the request as a GET
	 * URL; only authToken is URL-encoded, and the other values are inserted as received.
	 */
	private void login139init(final String passId, final String authToken, final String tokenNonce, final String tokenTimeStamp, final String machineCode) {
		new Thread(){
			public void run() {
				String url = "https://mail.10086.cn/s?func=login:sdkLogin&ver=2.0&sourceid=3&appid=5&passid=" 
						+ passId +"&token="+URLEncoder.encode(authToken) + "&token_cnonce=" +tokenNonce+"&token_timestamp=" 
						+ tokenTimeStamp +"&machinecode="+machineCode+"&clientId="+"1007";
				String requestResultString = UMCAndMiddleWareLoginUtils.sendOauthToken(url);
				// An empty reply is reported as a data exception, and no logout is done.
				if(requestResultString==null||requestResultString.equals("")){
					sendMsg(null, MIDDLEWARE_LOGIN_DATA_EXCEPTION);
					return;
				}
				try {
					JSONObject jsonobject = new JSONObject(requestResultString);
					String code = jsonobject.getString("code");
					Log.i("!!!...lhy...", "code ="+code);
					// The code mapping matches the middleware flow, so both flows share the same
					// handler messages and texts.
					if(code!=null&&!code.equals("")&&code.equals("S_OK")){
						LoginReturnBean loginReturnBean = UMCAndMiddleWareLoginUtils.analysisLoginJson(requestResultString);
						saveAuthSharedPrefs(loginReturnBean.getPartid());
						saveLoginSession(loginReturnBean.getSid(), loginReturnBean.getRmkey(), loginReturnBean.getUerNumber());
						sendMsg(loginReturnBean, UMC_LOGINMAIL139_SUCCESSFUL);
					}else if(code!=null&&!code.equals("")&&code.equals("S001")){
						sendMsg(null, MIDDLEWARE_LOGIN_USER_PWD_ERROR);
					}else if((code!=null&&!code.equals("")&&code.equals("S002"))||code.equals("S004")||code.equals("S003")){
						sendMsg(null, MIDDLEWARE_LOGIN_NO_REGISTER_USER);
					}else if(code!=null&&!code.equals("")&&code.equals("S011")){
						sendMsg(null, MIDDLEWARE_LOGIN_FREQUENTLY);
					}else if(code!=null&&!code.equals("")&&code.equals("S008")){
						sendMsg(null, MIDDLEWARE_LOGIN_SYSTEM_BUSY);
					}else{
						// Only an unrecognized code logs the UMC user out before the generic
						// failure; the known error codes keep the UMC login.
						UMCSDK.getInstance().logOut(LoginDialogActivity.this, username);
						sendMsg(null, LOGIN_FAIL);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					sendMsg(null, MIDDLEWARE_LOGIN_DATA_EXCEPTION);
				}
			}
		}.start();
	}
}
