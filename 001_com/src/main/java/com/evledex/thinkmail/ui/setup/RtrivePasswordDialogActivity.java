/*
 * Progress screen that sends one password-change request through UMCSDK and returns the outcome to
 * RetrivePasswordActivity as a result code. The static launcher stores phone, new password and SMS
 * code as extras and starts this screen for result. onStart sends the request once, and the SDK
 * callback maps its error code to an internal message for mHandler. mHandler then calls setResult
 * with the matching code and finishes.
 */
package com.evledex.thinkmail.ui.setup;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.suning.SNEmail.R;

import mail139.umcsdk.UMCSDK;
import mail139.umcsdk.interfaces.CallbackModifyPassword;

/**
 * 此Activity作为一个Dialog，用于在长时间的网络操作（修改密码）的过程中，显示进度条页面。
 *
 */
public class RtrivePasswordDialogActivity extends ThinkMailBaseActivity implements View.OnClickListener {
    private static final String TAG = RtrivePasswordDialogActivity.class.getSimpleName();
	private Handler myHandler = new Handler();
	private RelativeLayout progressLay;
	private TextView mMessageView;
	private ProgressBar mProgressBar;
	/**
	 * Set by onCancel and onDestroy.
	 */
	private boolean mCanceled;
	/**
	 * Checked by setMessage's posted runnable so the text is not set after destroy.
	 */
	private boolean mDestroyed;
	/**
	 * Guards against sending the request again when onStart runs a second time.
	 */
	private boolean mRequestStarted;
	private String errorTip = "";
	private String userNum = "";
	private String re_passwd = "";
	private String smsCode = "";
    /**
     * 启动修改密码的进度页面，结果通过onActivityResult返回
     * @param context the launching activity
     */
    public static void retrivePasswordActionDialogActivity(Activity context, String userName, String password, String smsCode) {
        Intent i = new Intent(context, RtrivePasswordDialogActivity.class);
        i.putExtra("userName", userName);
        i.putExtra("re_passwd", password);
        i.putExtra("smsCode", smsCode);
        // Request code 3 matches the value RetrivePasswordActivity checks in onActivityResult.
        context.startActivityForResult(i, RETRIVEPASSWORD_REQUEST_CODE);
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static final int RETRIVEPASSWORD_REQUEST_CODE = 3;
    
    /**
     * Result codes returned to the caller; their values must match RetrivePasswordActivity's
     * constants.
     */
    private static final int RESULT_RETRIVEPWD_FAIL = 2;
	private static final int RESULT_RETRIVEPWD_EQUALS_FAIL = 4;
	private static final int RESULT_RETRIVESMS_OVERDUE = 5;
	private static final int RESULT_RETRIVESMS_SMS_ERROR = 6;
	private static final int RESULT_RETRIVESMS_PWD_FORMATERROR = 7;

	protected IntentFilter mIntentFilter;

	/**
	 * Internal mHandler message codes, kept separate from the result codes that are passed to
	 * setResult.
	 */
	private static final int RESULT_MODIFYUSERPASSWORDSUCCESSFUL = 0x111;
	private static final int RESULT_MODIFYUSERPASSWORD_FAIL = 0x114;
	private static final int RESULT_REGISTER = 0x10189;
	
	private static final int RESULT_EQUALSPWD = 0x115;
	private static final int RESULT_SMSOVERDUE = 0x116;
	private static final int RESULT_SMS_ERROR = 0x117;
	private static final int RESULT_PWD_FORMATERROR = 0x118;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_setup_check_settings);
        getWindow().setBackgroundDrawableResource(R.drawable.wholebg);
        progressLay = (RelativeLayout) findViewById(R.id.progress_lay);
        mMessageView = (TextView) findViewById(R.id.progress_message);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_main);
        
        ((Button)findViewById(R.id.cancel)).setOnClickListener(this);
        ((Button)findViewById(R.id.cancel)).setVisibility(View.GONE);
        setMessage(R.string.account_setup_check_settings_retrivepwd_info_msg);
        mProgressBar.setIndeterminate(true);
        
        // The extras are read in onCreate, which runs before onStart sends the request using them.
        userNum = getIntent().getStringExtra("userName");
        re_passwd = getIntent().getStringExtra("re_passwd");
        smsCode = getIntent().getStringExtra("smsCode");
    }

    /**
     * 页面显示时发起修改密码请求
     */
    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, so the request is only sent the first
        // time.
        if (!mRequestStarted) {
            mRequestStarted = true;
            retriveUserPassword(userNum, smsCode, re_passwd);
        }
    }


    private void setMessage(final int resId) {
        // The update is posted, not applied directly; a runnable that runs after onDestroy does
        // nothing.
        myHandler.post(new Runnable() {
            public void run() {
                if (mDestroyed) {
                    return;
                }
                mMessageView.setText(getString(resId));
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
    	mCanceled = true;
        setMessage(R.string.account_setup_check_settings_canceling_msg);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                onCancel();
                break;
        }
    }
    
    /**
     * Each known message sets one result code and finishes, so the caller sees exactly one
     * outcome; unknown codes are ignored.
     */
    final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case RESULT_MODIFYUSERPASSWORDSUCCESSFUL:
            	// RESULT_OK is -1, which RetrivePasswordActivity treats as success.
            	setResult(RESULT_OK);
            	finish();
            	break;
            case RESULT_MODIFYUSERPASSWORD_FAIL:
            	setResult(RESULT_RETRIVEPWD_FAIL);
            	finish();
            	break;
            case RESULT_EQUALSPWD:
            	setResult(RESULT_RETRIVEPWD_EQUALS_FAIL);
            	finish();
            	break;
            case RESULT_SMSOVERDUE:
            	setResult(RESULT_RETRIVESMS_OVERDUE);
            	finish();
            	break;
            case RESULT_SMS_ERROR:
            	setResult(RESULT_RETRIVESMS_SMS_ERROR);
            	finish();
            	break;
            case RESULT_PWD_FORMATERROR:
            	setResult(RESULT_RETRIVESMS_PWD_FORMATERROR);
            	finish();
            	break;
            default:
            	break;
            }
        }
    };
    
    /**
     * 发起修改用户的密码
     * @param userNum
     * @param smsCode
     * @param re_passwd
     */
    private void retriveUserPassword(String userNum, String smsCode, String re_passwd) {
    	// The SDK takes the SMS code first, then the phone, then the password, which differs from
    	// this method's parameter order.
    	UMCSDK.getInstance().modifyPassword(smsCode, userNum, re_passwd, new CallbackModifyPassword() {
			
			@Override
			public void onCallback(boolean success, String errorCode, String desc) {
				Log.d(TAG, "success:" + success + "errorCode:" + errorCode + "desc:" + desc);
				if (success) {
					mHandler.sendEmptyMessage(RESULT_MODIFYUSERPASSWORDSUCCESSFUL);
				} else {
					// "110" maps to same-password, "103" to expired code, "104" to wrong code and
					// "105" to bad format. A null, empty or any other code maps to general
					// failure. For example, "104" leads to RESULT_SMS_ERROR, so result 6 is set,
					// and the caller clears the code and password and shows sms_error.
					if (errorCode != null && !errorCode.equals("") && errorCode.equals("110")) {
						mHandler.sendEmptyMessage(RESULT_EQUALSPWD);
					} else if (errorCode != null && !errorCode.equals("") && errorCode.equals("103")) {
						mHandler.sendEmptyMessage(RESULT_SMSOVERDUE);
					} else if (errorCode != null && !errorCode.equals("") && errorCode.equals("104")) {
						mHandler.sendEmptyMessage(RESULT_SMS_ERROR);
					} else if (errorCode != null && !errorCode.equals("") && errorCode.equals("105")) {
						mHandler.sendEmptyMessage(RESULT_PWD_FORMATERROR);
					} else {
						mHandler.sendEmptyMessage(RESULT_MODIFYUSERPASSWORD_FAIL);
					}
				}
			}
		});
    }
}
