/*
 * Shows an indeterminate progress screen while registering the number, password and SMS code from
 * the launching Intent through UMCSDK.register. The SDK callback turns its outcome into a message
 * for mHandler, which sets RESULT_OK or one of the RESULT_* codes and finishes, handing control
 * back to the caller's onActivityResult. registerActionDialogActivity is the entry point, and
 * onStart sends the request once per instance.
 */
package com.evledex.thinkmail.ui.setup;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.upgrade.request.model.Register2Bean;
import com.evledex.thinkmail.ui.upgrade.request.model.RegisterBaseBean;
import com.suning.SNEmail.R;

import mail139.umcsdk.UMCSDK;
import mail139.umcsdk.interfaces.CallbackRegister;

public class RegisterDialogActivity extends ThinkMailBaseActivity implements
		OnClickListener {
	private static final String TAG = RegisterDialogActivity.class
			.getSimpleName();
	private Handler myHandler = new Handler();
	private RelativeLayout progressLay;
	private TextView mMessageView;
	private ProgressBar mProgressBar;
	private boolean mCanceled;
	private boolean mDestroyed;
	private static final int RESULT_REGISTER = 65929;
	private static final int REGISTER_FAIL = 65938;
	private static final int HAVE_PASSPORT = 65939;
	private static final int SMS_CODE_ERROR = 65941;
	/**
	 * The caller's onActivityResult compares against its own copy of this value, so both must stay
	 * 1.
	 */
	public final static int REGISTER_REQUEST_CODE = 1;
	/**注册失败*/
	private static final int RESULT_REGISTER_FAIL = 2;
	/**短信验证码不正确*/
	private static final int RESULT_SMS_CODE_ERROR = 3;
	/**该号已被注册*/
	private static final int RESULT_USER_EXIST = 4;

	protected IntentFilter mIntentFilter;

	/**
	 * The extra keys here must match the ones read in onCreate.
	 */
	public static void registerActionDialogActivity(Activity context,
			String userName, String password, String smsCode) {
		Intent i = new Intent(context, RegisterDialogActivity.class);
		i.putExtra("userName", userName);
		i.putExtra("password", password);
		i.putExtra("smsCode", smsCode);
		context.startActivityForResult(i, REGISTER_REQUEST_CODE);
		context.overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView.
		requestWindowFeature(10);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_setup_check_settings);
		getWindow().setBackgroundDrawableResource(R.drawable.wholebg);
		progressLay = (RelativeLayout) findViewById(R.id.progress_lay);
		mMessageView = (TextView) findViewById(R.id.progress_message);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_main);
		((Button) findViewById(R.id.cancel)).setOnClickListener(this);
		((Button) findViewById(R.id.cancel)).setVisibility(View.GONE);
		this.setMessage(R.string.account_setup_check_settings_register_info_msg);
		mProgressBar.setIndeterminate(true);
		// Field initializers run at construction, before onCreate, so these reads replace the ""
		// defaults; a missing extra leaves null.
		userName = this.getIntent().getStringExtra("userName");
		userPwd = this.getIntent().getStringExtra("password");
		smsCode = this.getIntent().getStringExtra("smsCode");
	}

	private String userName = "";
	private String userPwd = "";
	private String smsCode = "";
	private boolean mRegisterStarted;

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the screen becomes visible again, so the registration request is
		// sent only on the first start of this instance.
		if (!mRegisterStarted) {
			mRegisterStarted = true;
			registerUser(userName, userPwd, smsCode);
		}
	}

	/**
	 * Posts the update to the main thread and skips it once the activity has been destroyed.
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		mDestroyed = true;
		mCanceled = true;
	}

	private void onCancel() {
		// Sets the flag and shows the canceling text; the registration request already sent is not
		// withdrawn here.
		mCanceled = true;
		setMessage(R.string.account_setup_check_settings_canceling_msg);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			onCancel();
			break;
		default:
			break;
		}
	}

	private void sendMsg(RegisterBaseBean bean, int msgWhat) {
		// Message.obtain takes a message from the pool; mHandler receives it on the main thread.
		Message msg = Message.obtain();
		msg.what = msgWhat;
		msg.obj = bean;
		mHandler.sendMessage(msg);
	}

	private void registerUser(String telNumber, String password, String smscode) {
		UMCSDK.getInstance().register(telNumber, password, smscode,
				new CallbackRegister() {
					@Override
					public void onCallback(boolean success, String errorCode,
							String desc, String passid, String exParam) {

						// The error codes are checked before the success flag: "201" maps to
						// RESULT_USER_EXIST, "104" to RESULT_SMS_CODE_ERROR, and anything else
						// depends on success.
						if (errorCode != null && !errorCode.equals("")
								&& errorCode.equals("201")) {
							sendMsg(null, HAVE_PASSPORT);
						} else if (errorCode != null && !errorCode.equals("")
								&& errorCode.equals("104")) {
							sendMsg(null, SMS_CODE_ERROR);
						} else {
							if (success) {
								// Only the success path builds a bean; every failure message
								// carries a null obj.
								RegisterBaseBean bean = setRegisterBean(
										success, errorCode, desc, passid,
										exParam);
								sendMsg(bean, RESULT_REGISTER);
							} else {
								sendMsg(null, REGISTER_FAIL);
							}
						}
					}
				});
	}

	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Register2Bean registerBean;
			switch (msg.what) {
			case RESULT_REGISTER:
				// The bean always comes from setRegisterBean with success true, so this case
				// finishes with RESULT_OK.
				registerBean = (Register2Bean) msg.obj;
				boolean regi_success = registerBean.isSuccess();
				if (regi_success) {
					RegisterDialogActivity.this.setResult(RESULT_OK);
					RegisterDialogActivity.this.finish();
				}
				break;
			case SMS_CODE_ERROR:
				// Each failure case sets the matching result code for RegisterActivity and closes
				// this screen.
				RegisterDialogActivity.this.setResult(RESULT_SMS_CODE_ERROR);
				RegisterDialogActivity.this.finish();
				break;
			case REGISTER_FAIL:
				RegisterDialogActivity.this.setResult(RESULT_REGISTER_FAIL);
				RegisterDialogActivity.this.finish();
				break;
			case HAVE_PASSPORT:
				RegisterDialogActivity.this.setResult(RESULT_USER_EXIST);
				RegisterDialogActivity.this.finish();
				break;

			}
		}
	};

	private RegisterBaseBean setRegisterBean(boolean success,
			String errorCode, String desc, String passid, String exParam) {
		// Copies the callback values into a Register2Bean, which is the type mHandler casts
		// msg.obj to.
		Register2Bean register2Bean = new Register2Bean();
		register2Bean.setSuccess(success);
		register2Bean.setErrorCode(errorCode);
		register2Bean.setDesc(desc);
		register2Bean.setPassId(passid);
		register2Bean.setExParam(exParam);
		return register2Bean;

	}
}
