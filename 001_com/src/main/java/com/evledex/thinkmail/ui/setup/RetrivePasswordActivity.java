/*
 * Screen for resetting an account password with an SMS code. The user enters a phone number and
 * taps the code button, which disables that button, starts ReIntervalThread to tick mHandler once
 * a second through a 60-second countdown, and asks the SDK to send a code. The finish button
 * checks the inputs locally, then starts RtrivePasswordDialogActivity for result. onActivityResult
 * turns its result codes into toasts, cleared fields or navigation. With the isFromGesturePage
 * extra, the phone number comes from the account email and is locked, and a successful change is
 * saved into the account and reported back to the caller.
 */
package com.evledex.thinkmail.ui.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.Provider;
import com.evledex.thinkmail.lib.helper.UMCAndMiddleWareLoginUtils;
import com.evledex.thinkmail.lib.util.TelephoneNumMatch;
import com.evledex.thinkmail.lib.util.VerificationUtil;
import com.evledex.thinkmail.ui.attachment.Util;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.suning.SNEmail.R;

import mail139.umcsdk.UMCSDK;
import mail139.umcsdk.interfaces.CallbackSMSCode;

/**
 * Shared state between threads: againRequestSmscode and recLen are read by the countdown thread
 * and changed on the UI thread by mHandler and the click handler.
 */
public class RetrivePasswordActivity extends Activity  implements View.OnClickListener{
	private EditText repassword_telNum;
	private EditText sms_repassword_name;
	//第一次输入密码
	private EditText repassword_input_password1;
	//短信验证获取
	private Button repassword_sms_verification;
	//完成按钮
	private Button repassword_button;
	private RelativeLayout repassword_title_return;
	private TextView repassword_title;
	
	private ImageView retrive_show_pwd;
	
	private TextView showGestureNotice;
	private String errorTip;
	
	/**
	 * These result codes must keep the same values as the matching constants that
	 * RtrivePasswordDialogActivity passes to setResult, or onActivityResult will not recognise the
	 * outcome.
	 */
	private static final int RESULT_RETRIVEPWD_FAIL = 2;
	private static final int RESULT_RETRIVEPWD_EQUALS_FAIL = 4;
	private static final int RESULT_RETRIVESMS_OVERDUE = 5;
	private static final int RESULT_RETRIVESMS_SMS_ERROR = 6;
	private static final int RESULT_RETRIVESMS_PWD_FORMATERROR = 7;
	/**
	 * Same value as the request code RtrivePasswordDialogActivity uses in startActivityForResult,
	 * so its result arrives in the first branch of onActivityResult.
	 */
	public static final int RETRIVEPASSWORD_REQUEST_CODE = 3;
	
	static final String TAG = RetrivePasswordActivity.class.getSimpleName();
	
	private UMCSDK umcsdk;
	
	private Account mAccount;
	
	private Provider mProvider;
	
	private static final int RESULT_MODIFYUSERPASSWORD_FAIL = 276;	
	
	/**
	 * Result code returned to the caller when the gesture flow saves the new password.
	 */
	public static final int GESTURE_PASSWORD_SET_SUCCESSFUL = 1;
	
	/**
	 * Chooses between two flows: true returns to the caller with finish(), false goes to
	 * LoginActivity.
	 */
	private boolean isFromGesturePage = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.theme_blue);
		setContentView(R.layout.retrieve_password);
		findViews();
		setClickListeners();
		
		umcsdk = UMCSDK.getInstance();
		
		isFromGesturePage = getIntent().getBooleanExtra("isFromGesturePage", false);//判断是否是从手势密码修改页面发起的修改
		
		// The account is looked up only for a non-null, non-empty uuid; otherwise mAccount stays
		// null.
		String uuid = getIntent().getStringExtra("accountUuid");
		Preferences pref = Preferences.getPreferences(this);
		if (uuid != null && !uuid.equals("")) {
		    mAccount = pref.getAccount(uuid);
		}
		if (isFromGesturePage) {
			repassword_title.setText(getResources().getString(R.string.account_set));
			showGestureNotice.setVisibility(View.VISIBLE);
			showGestureNotice.setText(String.format(getResources().getString(R.string.gesture_retrive_pwd_notice), mAccount.getEmail()));
			// The first 11 characters of the account email are taken as the phone number. An email
			// whose local part is an 11-digit number yields exactly that number.
			repassword_telNum.setText(mAccount.getEmail().toString().substring(0, 11));
			repassword_telNum.setEnabled(false);
		}else {
			// Setting the height to 0 collapses the notice so it takes no space in the
			// forgot-password layout, on top of being made invisible.
			showGestureNotice.setHeight(0);
			repassword_title.setText(getResources().getString(R.string.forget_password_2));
			showGestureNotice.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Setting the flag to true makes ReIntervalThread leave its loop on its next check.
		// Removing pending messages stops queued countdown ticks from touching the button after
		// destroy.
		againRequestSmscode = true;
		mHandler.removeCallbacksAndMessages(null);
	}
	@Override
	public void onBackPressed(){
		if(isFromGesturePage){
			finish();
		}else {
			forwardActivity(LoginActivity.class);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only outcomes from RtrivePasswordDialogActivity carry this request code; any other
		// request code falls to the final branch.
		if (requestCode == RETRIVEPASSWORD_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				if (isFromGesturePage) {
					//保存新密码到帐号，并返回手势密码页面
					mProvider = new UMCAndMiddleWareLoginUtils().findProviderForDomain(this, "139.com",R.xml.providers);
					String storeUri = mProvider.incomingUriTemplate.toString() + "::::"
											 + repassword_telNum.getText().toString().trim() + "::::"
				                             + repassword_input_password1.getText().toString().trim();
					mAccount.setStoreUri(storeUri);
					LoginActivity.save139LoginAccount(this, mAccount);
					setResult(GESTURE_PASSWORD_SET_SUCCESSFUL);
					finish();
					
				} else {
					//修改密码成功，返回登录页面
					errorTip = getString(R.string.retrive_pwd_successfull);
					showToast(errorTip, 1);
					forwardActivity(LoginActivity.class);
				}
			}  else if (resultCode == RESULT_RETRIVEPWD_FAIL) {//修改密码验证失败
				if (isFromGesturePage) {
					sms_repassword_name.setText("");
					repassword_input_password1.setText("");
				} else {
					clearInputAllContent();
				}
				errorTip = getString(R.string.modify_pwd_fail);
				showToast(errorTip, 0);
				
			}  else if (resultCode == RESULT_RETRIVEPWD_EQUALS_FAIL){
				errorTip = getString(R.string.equals_pwd);
				showToast(errorTip, 0);
				
			}  else if (resultCode == RESULT_RETRIVESMS_OVERDUE) {
				sms_repassword_name.setText("");
				repassword_input_password1.setText("");
				errorTip = getString(R.string.sms_overdue);
				showToast(errorTip, 0);
			}  else if (resultCode == RESULT_RETRIVESMS_SMS_ERROR) {
				sms_repassword_name.setText("");
				repassword_input_password1.setText("");
				errorTip = getString(R.string.sms_error);
				showToast(errorTip, 0);
			} else if (resultCode == RESULT_RETRIVESMS_PWD_FORMATERROR) {
				repassword_input_password1.setText("");
				errorTip = getString(R.string.pwd_formaterror);
				showToast(errorTip, 0);
			}
		} else if(resultCode == RESULT_OK){
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					finish();
				}
			}, 500);
		}
	}

	@SuppressWarnings("unused")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.repassword_title_return:
			if (isFromGesturePage) {
				finish();
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				// finish is posted 500 ms after LoginActivity is started rather than called at
				// once.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						finish();
					}
				}, 500);
			}
			break;
	    case R.id.repassword_sms_verification:	//短信校验
	    	//判断网络是否可用,若不可用，返回错误信息
			boolean checkNet = checkIsNetAvailable();
			if (checkNet == true) {
				//判断用户输入的手机号是否符合规则
				String teluserNum = repassword_telNum.getText().toString();
				boolean isTelNum = matchInputTelNumIsRight(teluserNum);
				// The empty check runs after matchInputTelNumIsRight has already been called on
				// the same text; an empty number gets the "no number" toast, not the format toast.
				if (teluserNum == null || teluserNum.trim().equals("")) {	//输入的帐号为空
					errorTip = getString(R.string.havenotelnum);
					showToast(errorTip, 0);
				} else {	//输入的帐号不为空，校验输入的手机号的格式是否正确
					if (isTelNum == false) {	//手机号格式不正确
						errorTip = getString(R.string.input_telnum_wrong);
						showToast(errorTip, 0);
					} else {	//手机号输入正确
						String user_telNum = repassword_telNum.getText().toString();
						// The button stays disabled until mHandler handles SEND_INTERVAL_OVER at
						// the end of the countdown.
						repassword_sms_verification.setEnabled(false);	//设置发送短信点击不能点击
						// The flag is true after a previous countdown or after onDestroy. It must
						// be false before the thread starts, or its loop would exit at once.
						againRequestSmscode = false;
						if (!againRequestSmscode){	//第一次重试
							//开启线程，用于控制点击间隔
							try {
						    	// The countdown starts before the SMS request and runs whatever
						    	// the request's outcome.
						    	new Thread(new ReIntervalThread()).start();
						    	//调用服务端接口，重新获取短信
						    	getRetrivePwdSVCode(user_telNum);
						    } catch (Exception e) {
						    	e.printStackTrace();
						    }
						}
					}
				}
			}
			break;
	    case R.id.retrive_show_pwd:	//密码显示按钮的点击事件
	    	// TYPE_CLASS_TEXT plus TYPE_TEXT_VARIATION_PASSWORD is 0x01 + 0x80 = 0x81, the
	    	// hidden-password type. Any other input type, including visible password (0x91), takes
	    	// the else branch and becomes hidden.
	    	if (repassword_input_password1.getInputType() 
					== InputType.TYPE_TEXT_VARIATION_PASSWORD + InputType.TYPE_CLASS_TEXT) {	//当前为隐藏密码时，改为可见密码
				repassword_input_password1.setInputType(
						InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
						+ InputType.TYPE_CLASS_TEXT);
				Editable etable = repassword_input_password1.getText();	//光标定位到文表末尾
				Selection.setSelection(etable, etable.length());
				retrive_show_pwd.setBackgroundResource(R.drawable.visible);
			} else {	//当前为可见密码时，改为隐藏密码
				repassword_input_password1.setInputType(
					InputType.TYPE_TEXT_VARIATION_PASSWORD
					+ InputType.TYPE_CLASS_TEXT);
				Editable etable = repassword_input_password1.getText();	//光标定位到文表末尾
				Selection.setSelection(etable, etable.length());
				retrive_show_pwd.setBackgroundResource(R.drawable.invisible);
			}
		   break;
		case R.id.repassword_button: //完成按钮
			//判断网络是否可用,若不可用，返回错误信息
			boolean checkNet1 = checkIsNetAvailable();
			if (checkNet1 == true) {
				// Fields are checked in screen order: phone, SMS code, then password. Only the
				// first problem found produces a toast.
				String user_telNum = repassword_telNum.getText().toString();
				String sms_password_name = sms_repassword_name.getText().toString();
				String input_password1 = repassword_input_password1.getText().toString();
				if (user_telNum == null || user_telNum.trim().equals("")) {	//输入的帐号为空
					errorTip = getString(R.string.havenotelnum);
					showToast(errorTip, 0);
				} else if (sms_password_name == null || sms_password_name.trim().equals("")) {	//短信校验名
					errorTip = getString(R.string.input_sms_var);
					showToast(errorTip, 0);
				} else if (input_password1 == null || input_password1.trim().equals("")) {//第一次输入的密码
					errorTip = getString(R.string.input_password_length);
					showToast(errorTip, 0);
				} else {
					// The three VerificationUtil pattern checks run before the 6–16 length check.
					// For example, a 5-character password passes them and then gets the length
					// toast.
					if(VerificationUtil.equalStr(input_password1)) {
						errorTip = getString(R.string.input_diffent_num_letter);
						showToast(errorTip, 0);
					}
					else if(VerificationUtil.isOrderNumeric(input_password1)) {
						errorTip = getString(R.string.input_diffent_continuous_num_increase);
						showToast(errorTip, 0);
					}
					else if(VerificationUtil.isOrderNumeric_(input_password1)) {
						errorTip = getString(R.string.input_diffent_countinous_num_deincrease);
						showToast(errorTip, 0);
					} else {
						if (input_password1.length() < 6 || input_password1.length() > 16) {//输入的密码必须要在6-16位之间
							errorTip = getString(R.string.input_password_length);
							showToast(errorTip, 0);
						}
						else {
							//通过Active活动的形式，跳转到进度条页面
							RtrivePasswordDialogActivity.retrivePasswordActionDialogActivity(this, user_telNum, input_password1, sms_password_name);
						}
					}
				}
			}
			break;
		default:
				break;
		}
	}

	/**
	 * 初始化UI控件
	 */
	private void findViews() {
		repassword_telNum = (EditText) findViewById(R.id.repassword_telNum);
		sms_repassword_name = (EditText) findViewById(R.id.sms_repassword_name);
		repassword_input_password1 = (EditText) findViewById(R.id.repassword_input_password1);
		repassword_sms_verification = (Button)findViewById(R.id.repassword_sms_verification);
		repassword_button = (Button)findViewById(R.id.repassword_button);
		repassword_title_return = (RelativeLayout) findViewById(R.id.repassword_title_return);
		repassword_title = (TextView) findViewById(R.id.repassword_title);
		showGestureNotice = (TextView) findViewById(R.id.showGestureNotice);
		retrive_show_pwd = (ImageView) findViewById(R.id.retrive_show_pwd);
	}
	
	/***
	 * 设置按钮点击监听的事件
	 */
	private void setClickListeners() {
		repassword_button.setOnClickListener(this);
		repassword_sms_verification.setOnClickListener(this);
		repassword_title_return.setOnClickListener(this);
		retrive_show_pwd.setOnClickListener(this);
	}

	/**
	 * Seconds left before another code may be requested. It is decremented by SEND_INTERVAL and
	 * reset to 60 by SEND_INTERVAL_OVER.
	 */
	private int recLen = 60;
	private static final int SEND_INTERVAL = 0x112;	//短信发送间隔　（按钮上显示的数字开始倒数）
	private static final int SEND_INTERVAL_OVER = 0x113;	//短信发送间隔	（上边倒数结束）
	
	/**
	 * true ends the countdown loop and marks that a new code may be requested. It is set by
	 * SEND_INTERVAL_OVER and onDestroy, and cleared on each code request.
	 */
	private boolean againRequestSmscode = false;

	/**
	 * Created during activity construction on the main thread, so messages from ReIntervalThread
	 * are handled there and can change views.
	 */
	final Handler mHandler = new Handler(){
	 
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEND_INTERVAL:	//倒计时，更新按钮上的秒数
				// Each tick lowers recLen before showing it, so starting from 60 the button shows
				// 59, 58, … down to 0. The next tick finds recLen at 0 and the thread sends
				// SEND_INTERVAL_OVER.
				recLen--;
				repassword_sms_verification.setText((new StringBuilder()).append(recLen).append(RetrivePasswordActivity.this.getString(R.string.sms_send_inteval)).toString());
				break;
			case SEND_INTERVAL_OVER:
				recLen = 60;
				againRequestSmscode = true;
				repassword_sms_verification.setEnabled(true);	//设置发送短信为可以点击
				repassword_sms_verification.setText(getString(R.string.obtain_verification_code2));	
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Background loop that sleeps one second and then sends either a tick or, once recLen reaches
	 * 0, a single SEND_INTERVAL_OVER. View updates stay in mHandler.
	 */
	class ReIntervalThread implements Runnable {
	 
		@Override
		public void run() {
			while (!againRequestSmscode) {
				try {
					Thread.sleep(1000);	
					Message msg = new Message();
					if (recLen > 0) {
						msg.what = SEND_INTERVAL;
						mHandler.sendMessage(msg);
					} else {
						msg.what = SEND_INTERVAL_OVER;
						mHandler.sendMessage(msg);
						// The break is needed because againRequestSmscode is only set true later,
						// when mHandler processes the message; without it the loop would keep
						// sending messages.
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		Log.i(TAG, "again sms code......");
		}
	}

    /**
     * Only failure is reported, as an error toast; a successful send shows nothing, and the
     * countdown already running is unaffected either way.
     */
    private void getRetrivePwdSVCode(String user_telNum) {
    	umcsdk.getSmsCode(user_telNum, new CallbackSMSCode() {
    		@Override
    		public void onCallback(boolean success, String errorCode, String desc) {
    			if (!success) {	//获取短信验证码信息失败，返回错误信息
    				errorTip = getString(R.string.get_smscode_fail);
    				showToast(errorTip, 0);
    			}
    		}
    	});
    }
    
    /**
     * An empty string shows nothing. noticeType 0 shows an error, 1 info and 2 a warning; any
     * other value shows nothing.
     */
    public void showToast(String errorString, int noticeType) {
        if (errorString.equalsIgnoreCase("")) {
           return;
        }
        if (noticeType == 0) {
        	UICommon.showShortToast(TipType.error, errorString, Toast.LENGTH_SHORT);
        } else if (noticeType == 1) {
	    	UICommon.showShortToast(TipType.info, errorString, Toast.LENGTH_SHORT);
	    } else if(noticeType == 2) {
	    	UICommon.showShortToast(TipType.warn, errorString, Toast.LENGTH_SHORT);
	    }
    }
    
    /**
     * 发起页面跳转
     * @param cls 跳转页面
     */
    private void forwardActivity(Class<?> cls) {
    	Intent intent = new Intent(this, cls);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_right_out);
		// The current screen is finished 500 ms after the new one starts.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, 500);
    }
    
    /**
     * 清除所有输入的内容
     */
    private void clearInputAllContent() {
    	repassword_telNum.setText("");
		sms_repassword_name.setText("");
		repassword_input_password1.setText("");
    }
    
    /*
	 * 验证用户输入的帐号格式是否正确
	 * true:输入的是手机号
	 * false：输入的不是手机号
	 */
	private boolean matchInputTelNumIsRight(String userInputTel) {
		// Returns true only when the text is all digits and TelephoneNumMatch.matchNum returns 1;
		// non-digit text never reaches TelephoneNumMatch.
		boolean isTelNum;		//用于校验输入的帐号是否是正确的手机号 
		boolean isdigit = false;
		isdigit = VerificationUtil.isDigit(userInputTel);
		if (isdigit) {	//当前输入的全是数字
			TelephoneNumMatch telphoneNumMatch = new TelephoneNumMatch(userInputTel);
			if (telphoneNumMatch.matchNum() == 1) {	//输入的帐号是手机号
				isTelNum = true;
			} else {	//输入的帐号不是手机号
				isTelNum = false;
			}
		} else {	//当前输入的不全是数字
			isTelNum = false;
		}
		return isTelNum;
	}
	
	/**
     * 检查网络是否可用
     * @return flag true:为网络可用，
     *              false:为网络不可用
     */
    private boolean checkIsNetAvailable(){
    	// A toast is shown when there is no network, so callers only need to stop on false.
    	boolean result = false;
    	//检查用户的网络状态是否可用
    	boolean isNetAvailable = Util.isNetworkAvailable(this);
    	if (isNetAvailable) {	//当前网络可用
    		result = true;
    	} else {
    		String errorTip = getString(R.string.have_no_net);
    		showToast(errorTip, 0);
    	}
    	return result;
    }
}
