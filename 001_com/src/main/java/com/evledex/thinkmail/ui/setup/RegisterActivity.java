/*
 * Runs phone-number registration: the user enters a number, requests an SMS code through the
 * UMCSDK singleton, then submits code and password, which are checked locally and passed to
 * RegisterDialogActivity with startActivityForResult. A background RegIntervalThread ticks once
 * per second and posts to mHandler on the main thread, which counts recLen down on the SMS button
 * and re-enables the button at zero. The ticker and handler share recLen, againRequestSmscode and
 * currentTicker; a ticker stops once the flag is true or it is no longer currentTicker.
 * onActivityResult turns the dialog's result codes into toasts and then either returns to
 * LoginActivity or resets the SMS button.
 */
package com.evledex.thinkmail.ui.setup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.lib.util.TelephoneNumMatch;
import com.evledex.thinkmail.lib.util.VerificationUtil;
import com.evledex.thinkmail.ui.attachment.Util;
import com.evledex.thinkmail.ui.setting.ServiceDesc;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.suning.SNEmail.R;

import mail139.umcsdk.UMCSDK;
import mail139.umcsdk.interfaces.CallbackSMSCode;

public class RegisterActivity extends Activity implements OnClickListener {
	static final String TAG = RegisterActivity.class.getSimpleName();
	/**
	 * Must equal the request code RegisterDialogActivity passes to startActivityForResult (also
	 * 1), otherwise onActivityResult sends the reply to the non-registration branch.
	 */
	public static final int REGISTER_REQUEST_CODE = 1;
	/**
	 * These result codes must match RegisterDialogActivity's RESULT_REGISTER_FAIL,
	 * RESULT_SMS_CODE_ERROR and RESULT_USER_EXIST values (2, 3, 4).
	 */
	private static final int RESULT_REGISTER_FAIL = 2;
	/**
	 * Message.what values handled by mHandler; they only need to differ from one another.
	 */
	private static final int SEND_INTERVAL = 65936;
	private static final int SEND_INTERVAL_OVER = 65937;
	private static final int REGISTER_FAIL_REOBTAIN_CODE = 65940;
	private static final int RESULT_SMS_CODE_ERROR = 3;
	private static final int RESULT_USER_EXIST = 4;
	private static final int HAVE_PASSPORT = 65939;
	private TextView agree_protocol;
	private Button register2_button;
	private Button register2_sms_verification;
	private EditText register2_telNum;
	private EditText sms_register2_name;
	private EditText register2_input_password1;
	private RelativeLayout register2_title_return;
	private ImageView register_show_pwd;
	private UMCSDK umcsdk;
	private String errorTip = "";
	/**
	 * Seconds left in the SMS resend countdown; it is decremented and reset to 60 only inside
	 * mHandler, on the main thread.
	 */
	private int recLen = 60;
	/**
	 * When true, the ticker loop exits; volatile because the ticker thread reads it while the main
	 * thread writes it.
	 */
	private volatile boolean againRequestSmscode = false;
	/**
	 * Identifies the one live ticker; an older ticker leaves its loop, and its queued messages are
	 * dropped by mHandler's msg.obj check.
	 */
	private volatile RegIntervalThread currentTicker;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.theme_blue);
		setContentView(R.layout.register_layout);
		findViews();
		setOnClickListeners();
		umcsdk = UMCSDK.getInstance();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Stops any running ticker so it posts no further countdown messages after the screen is
		// gone.
		againRequestSmscode = true;
	};

	/**
	 * Back goes to the login screen through forwardActivity instead of simply finishing.
	 */
	public void onBackPressed() {
		forwardActivity(LoginActivity.class);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Replies from RegisterDialogActivity; each failure branch shows its toast before
		// resetting the button.
		if (requestCode == REGISTER_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				errorTip = getString(R.string.register_successfull);
				showToast(errorTip);
				forwardActivity(LoginActivity.class);
			} else if (resultCode == RESULT_REGISTER_FAIL) {
				// A general failure clears all three fields, and REGISTER_FAIL_REOBTAIN_CODE
				// re-enables the SMS button and stops the countdown.
				clearAllInputEditText();
				errorTip = getString(R.string.register_fail);
				showToast(errorTip);
				Message msg = new Message();
				msg.what = REGISTER_FAIL_REOBTAIN_CODE;
				mHandler.sendMessage(msg);

			} else if (resultCode == RESULT_USER_EXIST) {
				errorTip = getString(R.string.havepassport);
				showToast(errorTip);
				forwardActivity(LoginActivity.class);
			} else if (resultCode == RESULT_SMS_CODE_ERROR) {
				// An SMS code error keeps the phone number so the user can request a new code for
				// it.
				sms_register2_name.setText("");
				register2_input_password1.setText("");
				errorTip = getString(R.string.sms_error);
				showToast(errorTip);
				Message msg = new Message();
				msg.what = REGISTER_FAIL_REOBTAIN_CODE;
				mHandler.sendMessage(msg);

			}
		} else {
			// For any other request, RESULT_OK closes this screen after 500 ms with the slide
			// animation.
			if (resultCode == RESULT_OK) {
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						RegisterActivity.this.finish();
					}
				}, 500);
			}
		}
	}

	private void findViews() {
		agree_protocol = (TextView) findViewById(R.id.agree_protocol);
		// Underlines the protocol text; tapping it opens the service description.
		agree_protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		register2_telNum = (EditText) findViewById(R.id.register2_telNum);
		sms_register2_name = (EditText) findViewById(R.id.sms_register2_name);
		register2_input_password1 = (EditText) findViewById(R.id.register2_input_password1);
		register2_sms_verification = (Button) findViewById(R.id.register2_sms_verification);
		register2_button = (Button) findViewById(R.id.register2_button);
		register2_title_return = (RelativeLayout) findViewById(R.id.register2_title_return);
		register_show_pwd = (ImageView) findViewById(R.id.register_show_pwd);
	}

	private void setOnClickListeners() {
		agree_protocol.setOnClickListener(this);
		register2_button.setOnClickListener(this);
		register2_sms_verification.setOnClickListener(this);
		register2_title_return.setOnClickListener(this);
		register_show_pwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register2_title_return:
			forwardActivity(LoginActivity.class);
			break;
		case R.id.register2_sms_verification:
			// checkIsNetAvailable shows its own toast when offline, so nothing happens here in
			// that case.
			boolean checkNet = checkIsNetAvailable();
			if (checkNet) {
				String user_num = register2_telNum.getText().toString();
				boolean isTelNum = matchInputTelNumIsRight(user_num);
				// A blank number gets its own message before the format check is applied.
				if (user_num == null || user_num.trim().equals("")) {
					errorTip = getString(R.string.havenotelnum);
					showToast(errorTip);
					return;
				} else if (!isTelNum) {
					errorTip = getString(R.string.input_telnum_wrong);
					showToast(errorTip);
					return;
				} else {
					// The button stays disabled until the countdown ends or a registration fails;
					// replacing currentTicker retires any earlier ticker. The ticker starts before
					// the SMS request, so the countdown runs even if the request fails.
					register2_sms_verification.setEnabled(false);
					againRequestSmscode = false;
					if(!againRequestSmscode){
						try {
							currentTicker = new RegIntervalThread();
							new Thread(currentTicker).start();
							getSmsVerificationCode(user_num);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			break;
		case R.id.register_show_pwd:
			// The sum equals the flag OR because the class and variation are separate bits; any
			// other input type, including the initial one, falls to the else branch and becomes
			// hidden.
			if(register2_input_password1.getInputType()==InputType.TYPE_TEXT_VARIATION_PASSWORD+InputType.TYPE_CLASS_TEXT){
				register2_input_password1.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD+InputType.TYPE_CLASS_TEXT);
				Editable etable = register2_input_password1.getText();
				// Puts the cursor back at the end of the text after the input type changes.
				Selection.setSelection(etable, etable.length());
				register_show_pwd.setBackgroundResource(R.drawable.visible);
			}else{
				register2_input_password1.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD+InputType.TYPE_CLASS_TEXT);
				Editable etable1 = register2_input_password1.getText();
				Selection.setSelection(etable1, etable1.length());
				register_show_pwd.setBackgroundResource(R.drawable.invisible);
			}
			break;
		case R.id.agree_protocol:
			boolean checkNet2 = checkIsNetAvailable();
			if (checkNet2) {
				ServiceDesc.actionServiceDesc(RegisterActivity.this, false);
			}
			break;
		case R.id.register2_button:
			boolean checkNet3 = checkIsNetAvailable();
			if (checkNet3) {
				String userNum = register2_telNum.getText().toString();
				String smsCode = sms_register2_name.getText().toString();
				String re_passwd = register2_input_password1.getText()
						.toString();
				// Checks run in order and the first failure shows its toast and returns; a blank
				// password reuses the length message.
				if (userNum == null || userNum.trim().equals("")) {
					errorTip = getString(R.string.havenotelnum);
					showToast(errorTip);
					return;
				} else if (smsCode == null || smsCode.trim().equals("")) { // 短信验证码不为空
					errorTip = getString(R.string.input_sms_var);
					showToast(errorTip);
					return;
				} else if (re_passwd == null || re_passwd.trim().equals("")) { // 密码不为空
					errorTip = getString(R.string.input_password_length);
					showToast(errorTip);
					return;
				} else if (VerificationUtil.equalStr(re_passwd)) {
					errorTip = getString(R.string.input_diffent_num_letter);
					showToast(errorTip);
					return;
				} else if (VerificationUtil.isOrderNumeric(re_passwd)) {
					errorTip = getString(R.string.input_diffent_continuous_num_increase);
					showToast(errorTip);
					return;
				} else if (VerificationUtil.isOrderNumeric_(re_passwd)) {
					errorTip = getString(R.string.input_diffent_countinous_num_deincrease);
					showToast(errorTip);
					return;
				} else if (re_passwd.length() < 6 || re_passwd.length() > 16) {
					errorTip = getString(R.string.input_password_length);
					showToast(errorTip);
					return;
				} else {
					// Disabling the SMS button during submission means only
					// REGISTER_FAIL_REOBTAIN_CODE or SEND_INTERVAL_OVER can re-enable it.
					register2_sms_verification.setEnabled(false);
					RegisterDialogActivity.registerActionDialogActivity(
							RegisterActivity.this, userNum, re_passwd, smsCode);
				}
			}
			break;
		default:
			break;
		}
	}

	private void clearAllInputEditText() {
		register2_telNum.setText("");
		sms_register2_name.setText("");
		register2_input_password1.setText("");
	}

	/**
	 * 获取短信验证码
	 * */
	private void getSmsVerificationCode(String user_num) {
		umcsdk.getSmsCode(user_num, new CallbackSMSCode() {
			@Override
			public void onCallback(boolean success, String errorCode,
					String desc) {
				Log.i(TAG, " get telephone sms code ,success：" + success
						+ "，errorCode：" + errorCode + "，desc：" + desc);

				// Only failure is reported; on success the countdown started in onClick keeps
				// running.
				if (!success) {
					errorTip = getString(R.string.get_smscode_fail);
					showToast(errorTip);
				}
			}
		});
	}

	public void showToast(String errorString) {
		// Empty strings are ignored, so callers can pass errorTip without checking it first.
		if (!errorString.equalsIgnoreCase("")) {
			UICommon.showShortToast(TipType.error, errorString, 0);
		}
	}

	private void forwardActivity(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		// Finishing is delayed 500 ms after starting the target activity.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				RegisterActivity.this.finish();
			}
		}, 500);
	}

	/**
	 * A number is accepted only if VerificationUtil.isDigit passes and TelephoneNumMatch.matchNum
	 * returns exactly 1; any other return value rejects it.
	 */
	private boolean matchInputTelNumIsRight(String userInputTel) {
		boolean _isTelNum;
		if (VerificationUtil.isDigit(userInputTel)) {
			TelephoneNumMatch telphoneNumMatch = new TelephoneNumMatch(
					userInputTel);
			int _isCmcc = telphoneNumMatch.matchNum();
			if (_isCmcc == 1) {
				_isTelNum = true;
			} else {
				_isTelNum = false;
			}
		} else {
			_isTelNum = false;
		}
		return _isTelNum;
	}

	private boolean checkIsNetAvailable() {
		boolean IsNetAvailable = Util.isNetworkAvailable(RegisterActivity.this);
		if (!IsNetAvailable) {
			// This local errorTip shadows the field, so the field keeps its previous value.
			String errorTip = getString(R.string.have_no_net);
			showToast(errorTip);
			return false;
		}
		return true;
	}

	class RegIntervalThread implements Runnable {
		@Override
		public void run() {
			// 每秒通知一次倒计时，倒计时结束后退出
			while (againRequestSmscode == false && currentTicker == this) {
				try {
					Thread.sleep(1000);
					Message msg = new Message();
					// Tagging the message with this ticker lets mHandler ignore ticks from a
					// ticker that has been replaced.
					msg.obj = this;
					if (recLen > 0) {
						msg.what = SEND_INTERVAL;
						mHandler.sendMessage(msg);
					} else {
						msg.what = SEND_INTERVAL_OVER;
						mHandler.sendMessage(msg);
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Log.i(TAG, "again sms code......");

		}
	}

	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEND_INTERVAL:
				// Ticks from a stale ticker, or ticks arriving after the countdown was stopped,
				// leave the label unchanged.
				if (msg.obj != currentTicker || againRequestSmscode) break;
				recLen--;
				register2_sms_verification.setText(recLen
						+ getString(R.string.sms_send_inteval));
				break;
			case SEND_INTERVAL_OVER:
				if (msg.obj != currentTicker) break;
				// Resets the countdown for the next request and sets the flag so nothing else
				// counts down.
				recLen = 60;
				againRequestSmscode = true;
				register2_sms_verification.setEnabled(true);
				register2_sms_verification.setText(getString(R.string.obtain_verification_code2));
				break;
			// Applies to whichever ticker is current, without the msg.obj check, and stops it
			// through the flag.
			case REGISTER_FAIL_REOBTAIN_CODE:
				recLen = 60;
				againRequestSmscode = true;
				register2_sms_verification.setEnabled(true);
				register2_sms_verification.setText(getString(R.string.obtain_verification_code));
				break;
			}
		}
	};
}
