/*
 * Runs the login check for a newly set up account through the HTTP mail controller and reports the
 * outcome to the launching activity through its result code. The static launcher saves the
 * account's registration and starts the screen for result. onCreate loads the account by uuid and
 * calls startCheck, which sends the login and arms a timeout runnable that re-sends it. A login
 * reply with a session id fills in the name, phone, signature and aliases, then lists folders. On
 * work-mail builds it also fetches the phone permission, and RESULT_OK waits on both steps through
 * mFoldersListed and mAwaitingPermission.
 */
package com.evledex.thinkmail.ui.setup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.EvtLogUtil;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.Provider;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.helper.UMCAndMiddleWareLoginUtils;
import com.evledex.thinkmail.lib.httpmail.HttpMailController;
import com.evledex.thinkmail.lib.httpmail.control.BaseRequestControl;
import com.evledex.thinkmail.lib.httpmail.request.LoginRequestListener;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.service.DatabaseUpgradeService;
import com.evledex.thinkmail.lib.util.ThinkMailStringUtils;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks that the given account can log in to the mail server and list its
 * folders.
 */
public class AccountHttpSetupCheckSettings extends Activity implements View.OnClickListener {
    /**
     * Holds the account uuid, not the email; the launcher writes it and onCreate reads it back.
     */
    protected static final String EXTRA_ACCOUNT = "account";
    protected static final String EXTRA_CHECK_INCOMING = "checkIncoming";
    protected static final String EXTRA_CHECK_OUTGOING = "checkOutgoing";
    public static final int ACTIVITY_REQUEST_CODE = 1;
    /**
     * Result code for a failed check: folder listing failed, the login reply had no session id,
     * the login errored for a known provider, or the retries ran out.
     */
    public static final int ACTIVITY_FINISH_RESULT = 5;
    private TextView mMessageView;
    private ProgressBar mProgressBar;

    protected Account mAccount;

    private boolean mCanceled;
    private boolean mDestroyed;

    private boolean mCheckIncoming;
    private boolean mCheckOutgoing;
    private Handler mHandler = new Handler();

    protected UpgradeDatabaseBroadcastReceiver mBroadcastReceiver;
    protected LocalBroadcastManager mLocalBroadcastManager;
    protected IntentFilter mIntentFilter;
    private RelativeLayout progressLay;
    private Handler handler = new Handler();
    /**
     * Number of timeout retries made so far, compared with MAX_TRY_NUM by the runnable and reset
     * to 0 when it gives up.
     */
    private int trynums = 0;
    private final int MAX_TRY_NUM = 2;
    /**
     * Set true by either login reply; once it is true the timeout runnable neither retries nor
     * gives up.
     */
    private boolean lgret = false;
    // On work-mail builds the check ends with RESULT_OK only when both the folders (with the
    // databases up to date) and the phone permission have come back.
    private boolean mAwaitingPermission;
    /**
     * Set when folders are listed with current databases, or when the database upgrade completes;
     * the permission reply reads it to tell whether it is the last step.
     */
    private boolean mFoldersListed;
    /**
     * Milliseconds each login attempt gets before the runnable fires, which is 22.5 seconds.
     */
    private int defaulttimeout = 22500;

    /**
     * Saves the registration before launching, so onCreate can still load the account by uuid
     * through Account.getRegister when it is not yet among the saved accounts; the caller gets the
     * result under ACTIVITY_REQUEST_CODE.
     */
    public static void AccountHttpSetupCheckSettings(Activity context, Account account) {
        Intent i = new Intent(context, AccountHttpSetupCheckSettings.class);
        i.putExtra(EXTRA_ACCOUNT, account.getUuid());
        account.saveRegister(Preferences.getPreferences(context));
        context.startActivityForResult(i, ACTIVITY_REQUEST_CODE);
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(com.suning.SNEmail.R.style.theme_blue);
        setContentView(com.suning.SNEmail.R.layout.account_setup_check_settings);
        getWindow().setBackgroundDrawableResource(com.suning.SNEmail.R.drawable.wholebg);
        // Cleared so that onDestroy unregisters only a receiver that this instance's folder step
        // registered.
        mLocalBroadcastManager = null;
        mBroadcastReceiver = null;
        mIntentFilter = null;
        
        trynums = 0;
        
        progressLay = (RelativeLayout)findViewById(com.suning.SNEmail.R.id.progress_lay);
        mMessageView = (TextView)findViewById(com.suning.SNEmail.R.id.progress_message);
        mProgressBar = (ProgressBar)findViewById(com.suning.SNEmail.R.id.progress_main);
        Button cancelButton = (Button)findViewById(com.suning.SNEmail.R.id.cancel);
        cancelButton.setOnClickListener(this);
        cancelButton.setVisibility(View.GONE);
        setMessage(com.suning.SNEmail.R.string.account_setup_check_settings_retr_info_msg);
        mProgressBar.setIndeterminate(true);
        
        final String accountUuid = getIntent().getStringExtra(EXTRA_ACCOUNT);
        
        // Looks in the saved accounts first, then falls back to the registration written by the
        // launcher.
        mAccount = Preferences.getPreferences(this).getAccount(accountUuid);

        if(mAccount == null){
        	mAccount = Account.getRegister(Preferences.getPreferences(this), accountUuid);
        }
        mCheckIncoming = getIntent().getBooleanExtra(EXTRA_CHECK_INCOMING, false);
        mCheckOutgoing = getIntent().getBooleanExtra(EXTRA_CHECK_OUTGOING, false);

        startCheck();
    }
    
    public void startCheck(){
      try{
        // Removing before posting leaves one pending timeout per call; the runnable also re-enters
        // startCheck on each retry.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, defaulttimeout);
        // Errors in logging are swallowed, so the login request below is still sent.
        EvtLogUtil.writeLogToFile("startCheck", "start", "email:" + mAccount.getEmail());
      }catch(Exception e){}
    	final Context act = this.getApplication().getApplicationContext();
    	HttpMailController.getInstance(act).requestLogin(act, mAccount, new LoginRequestListener() {
			
			@Override
			public void onLoginResponse(
					HashMap<String, String> map) {
				// Marks that a reply arrived, so the timeout runnable stops retrying.
				lgret = true;
        try{
        EvtLogUtil.writeLogToFile("startCheck", "end", "email:" + mAccount.getEmail() + "/summary:" + map.get("summary"));
        // Only record whether a session id came back, never its value.
        EvtLogUtil.writeLogToFile("startCheck", "end", "sid present:" + !TextUtils.isEmpty(map.get("sid")));
        }catch(Exception e){}
				// A non-empty "sid" means the login succeeded; any other reply ends the check with
				// ACTIVITY_FINISH_RESULT in the else branch.
				if (!TextUtils.isEmpty(map.get("sid"))) {
				  final  String number =map.get("mobileNumber");
					final String truename = map.get("trueName");
					mAccount.setContactServer(LibCommon.getHttpUrlDomainByAccount
							(mAccount), Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())); 
					final String usernameString = mAccount.getEmail();
					int atindex = usernameString.indexOf("@");
					usernameString.substring(0, atindex);
					final String suffixString = usernameString.substring(atindex);
          try{
          EvtLogUtil.writeLogToFile("onLoginResponse", "end", "truename:" + truename);
          mAccount.setName(truename);
          Preferences prefs = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication());
          mAccount.setMobileTelNumber(number, prefs);
		    	String signStr = LibCommon.getDefaultSign(mAccount);
		    	// The signature is rewritten only while it still has the stock closing; the true
		    	// name and a space go before the app-name phrase, or nothing goes there when
		    	// trueName is null. Exceptions in this block are swallowed, so aliases and folders
		    	// are still requested.
		    	if(signStr.contains("Best Regards,\n使用" + LibCommon.getAppName() + "发送")){
		    		mAccount.setSignInfo(signStr.replace("使用" + LibCommon.getAppName() + "发送", 
		    				(truename == null ? "" : truename) + " 使用" + LibCommon.getAppName() + "发送"));
            }
          }catch(Exception e){}
		    	if (LibCommon.isSuNingWorkMailType()) {
		    		// Set before the request, so a folder result that arrives first does not
		    		// finish with RESULT_OK.
		    		mAwaitingPermission = true;
		    		HttpMailController.getInstance(ThinkMailSDKManager.instance.getApplication()).getAttrs(act,
	    					mAccount, new Observer() {
	    						
	    						@Override
	    						public void update(Observable observable, Object data) {
		    						BaseRequestControl.Result result = (BaseRequestControl.Result) data;
	    						    try {
	    						      // The reply data is JSON text whose "var" object holds the
	    						      // attributes; any parse or cast error falls to the catch and
	    						      // closes the screen as a permission failure.
	    						      JSONObject var = (JSONObject) (new JSONObject((String)result.getData())).get("var");
	    						      // On work-mail builds, a missing "_custom_phone_permission"
	    						      // or any value other than "1" closes the screen with a
	    						      // warning. This reply arrives on its own and does not hold
	    						      // back the alias or folder requests; the check's RESULT_OK waits for it.
	    						      if (var.isNull("_custom_phone_permission") || !(var.getString("_custom_phone_permission")).equals("1")) {
	    						        // Closes without calling setResult here, so the caller
	    						        // sees the last result set, which is RESULT_CANCELED by
	    						        // default.
	    						        finish();
	    						        overridePendingTransition(android.R.anim.fade_in,
	    						          android.R.anim.fade_out);
	    						        UICommon.showLongToast(TipType.warn,getString(R.string.user_cellphone_authentication_fail),0);
	    						      } else {
	    						        mAwaitingPermission = false;
	    						        // Whichever of the permission reply and the folder step
	    						        // comes second finishes with RESULT_OK.
	    						        if (mFoldersListed) {
	    						          setResult(RESULT_OK);
	    						          finish();
	    						          overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	    						        }
	    						      }
	    						    } catch(Exception e) {
	    	                e.printStackTrace();
	    	                finish();
	    	                overridePendingTransition(android.R.anim.fade_in,
	    	                  android.R.anim.fade_out);
	    	                UICommon.showLongToast(TipType.warn,getString(R.string.user_cellphone_authentication_fail),0);
	    	              }
	    						}
	    					}, "getAttrs");
	    		}
	    		
	    		// Sent without waiting for the permission reply; its outcome only fills account
	    		// fields and never finishes the screen.
	    		HttpMailController.getInstance(ThinkMailSDKManager.instance.getApplication()).requestAlias(act,
	    				mAccount, usernameString, new Observer() {					
					@Override
					public void update(Observable observable, Object data) {
						BaseRequestControl.Result result = (BaseRequestControl.Result) data;
            try{
            EvtLogUtil.writeLogToFile("requestAlias", "end", "result:" + result.isSuc());
					  if(result.isSuc()) {
              // Here "var" is an array of alias names without their domain.
              JSONArray array = (JSONArray) new JSONObject((String)result.getData()).get("var");
              
              String alias = "";
              String aliasinfos = "";
              for(int i = 0; i < array.length() ; i++) {
                String aliasName = array.getString(i);
                EvtLogUtil.writeLogToFile("requestAlias", "end", "alias" + i + ":" + aliasName);
                // Every name, numeric or not, goes into aliasinfos with the suffix and a trailing
                // ';'.
                aliasinfos = aliasinfos + aliasName + suffixString + ";";
				        if(!LibCommon.isNumeric(aliasName) && alias.equalsIgnoreCase("")){
				          alias = aliasName;
				        }
				      }
				      
				      // When every name is numeric, the first entry is used, or an empty string
				      // for an empty array; the text "null" counts as empty.
				      if(alias == null | alias.equalsIgnoreCase("") | alias.equalsIgnoreCase("null")){
              	if(array.length() > 0){
				          alias = array.getString(0);
				        }else{
				          alias = "";
				        }
              }
              
              // Checked again because the fallback entry may itself be empty or "null"; in that
              // case the alias is cleared instead of being set to a bare suffix.
              if(alias == null | alias.equalsIgnoreCase("") | alias.equalsIgnoreCase("null")){
              	mAccount.setAlias("");
              }else{
                mAccount.setAlias(alias + suffixString);
              }
              mAccount.setAllAliasInfos(aliasinfos);
					  }
          }catch(Exception e){e.printStackTrace();}
					} 					
				});
				
				IMessagingController messaging = IMessagingControllerFactory.create(mAccount, getApplication());
				if(messaging != null){
          EvtLogUtil.writeLogToFile("listFolders", "start", "email:" + mAccount.getEmail());
		      messaging.listFolders(mAccount, true, new MessagingListener() {
    				@Override
    				public void listFoldersFailed(Account account, String message) {
              EvtLogUtil.writeLogToFile("listFolders", "fail", "email:" + mAccount.getEmail());
    				  
    				    // Fails the whole check even though the login succeeded, so the caller
    				    // sees ACTIVITY_FINISH_RESULT.
    				    setResult(ACTIVITY_FINISH_RESULT);
    		        finish();
    		        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    		        UICommon.showShortToast(TipType.warn,getString(R.string.connectserverfail),0);
    		        return;
    				}
    				
    				@Override
    				public void listFolders(Account account, Folder[] folders) {
              EvtLogUtil.writeLogToFile("listFolders", "success", "email:" + mAccount.getEmail());
    					// Finishes with RESULT_OK at once when the databases are current (on work-mail
    					// builds, once the phone permission has come back too).
    					// Otherwise it waits for the upgradeComplete broadcast, and onDestroy
    					// unregisters the receiver.
    					if (ThinkMailSDKManager.areDatabasesUpToDate()) {
    						mFoldersListed = true;
    						if (!mAwaitingPermission) {
    							setResult(RESULT_OK);
    							finish();
    							overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    						}
    					} else {
    						// Registered only on this path; the fields keep it so that onDestroy
    						// can unregister it.
    						mLocalBroadcastManager = LocalBroadcastManager.getInstance(AccountHttpSetupCheckSettings.this);
    						mBroadcastReceiver = new UpgradeDatabaseBroadcastReceiver();
    						mIntentFilter = new IntentFilter("DatabaseUpgradeService.upgradeProgress");
    						mIntentFilter.addAction("DatabaseUpgradeService.upgradeComplete");
    						mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mIntentFilter);
    						// The service's broadcasts drive UpgradeDatabaseBroadcastReceiver,
    						// which completes the folder step.
    						DatabaseUpgradeService.startService(AccountHttpSetupCheckSettings.this);
    					}
    				}
    			});
				}
				} else {
		        setResult(ACTIVITY_FINISH_RESULT);
		        finish();
		        overridePendingTransition(android.R.anim.fade_in,
		          android.R.anim.fade_out);
		      }
			}
			
			@Override
			public void onLoginErrorResponse(VolleyError error) {
				// An error reply also stops the timeout retries.
				lgret = true;
				UMCAndMiddleWareLoginUtils findProviderLogic = new UMCAndMiddleWareLoginUtils();
				String email = mAccount.getEmail();
				String[] emailParts = ThinkMailStringUtils.splitEmail(email);
		        // The domain is the part after '@' as splitEmail splits it.
		        String domain = emailParts[1];
				Provider mProvider = findProviderLogic.findProviderForDomain(act,domain,
						com.suning.SNEmail.R.xml.providers);
				// Result 3 marks a domain with no entry in the bundled provider list while the
				// mail-type check is false; this case shows no toast.
				if (mProvider == null && !LibCommon.isSuNingMailType()) {
					setResult(3);	
		        } else { 
		        	setResult(ACTIVITY_FINISH_RESULT);
		        	Throwable cause = error.getCause();
		        	  // Host lookup and EOF failures show the generic connection-failed message;
		        	  // any other error shows its own message text.
		        	  if (cause != null && (cause.toString().contains("java.net.UnknownHostException") || cause.toString().contains("java.io.EOFException"))) {
		        	    UICommon.showShortToast(TipType.warn,getString(R.string.connectserverfail),0);
		        	  } else {
		        	    Log.e("AccountHttpSetupCheckSettings", "[error]" + error.getMessage());
		        	    UICommon.showShortToast(TipType.error, error.getMessage(),0);
		        	  }
		        	
		        	}
				finish();
				overridePendingTransition(android.R.anim.fade_in,
			          android.R.anim.fade_out);
			}

			// Asks the app to open the password-change flow with an ordered broadcast that carries
			// the email under EXTRA_ACCOUNT, not the uuid this screen receives. The screen stays
			// open and lgret stays false, so the timeout runnable still retries the login.
			@Override
			public void onLoginSpNeedVerifyCode() {
			//密码修改界面
        try{
				Context context = ThinkMailSDKManager.instance.getApplication().getApplicationContext();
				Intent intent = new Intent();
				intent.setAction(LibCommon.PASSWORD_CHANGE_ACTION);
				intent.putExtra(EXTRA_ACCOUNT, mAccount.getEmail());
				context.sendOrderedBroadcast(intent,null);
        }catch(Exception e){}
			}
		});
    }
    
    /**
     * Posted to the main-thread handler so any thread can call it; skipped once the activity is
     * destroyed.
     */
    private void setMessage(final int resId){
        mHandler.post(new Runnable(){
            public void run(){
                if (mDestroyed){
                    return;
                }
                mMessageView.setText(getString(resId));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks the screen destroyed so pending setMessage posts do nothing, and removes the
        // timeout so it cannot re-send the login after the screen closes.
        mDestroyed = true;
        mCanceled = true;
        handler.removeCallbacks(runnable);
        // The receiver exists only if folders were listed while the databases still needed an
        // upgrade.
        if (mLocalBroadcastManager != null && mBroadcastReceiver != null) {
        	mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * Only sets the flag and changes the message; requests already in flight keep running.
     */
    private void onCancel() {
        mCanceled = true;       
        setMessage(com.suning.SNEmail.R.string.account_setup_check_settings_canceling_msg);
        
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case com.suning.SNEmail.R.id.cancel:
            onCancel();
            break;
        }
    }
    class UpgradeDatabaseBroadcastReceiver extends BroadcastReceiver {
    	 @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Progress broadcasts are ignored, and the screen keeps its current message.
            if ("DatabaseUpgradeService.upgradeProgress".equals(action)) {

            } else if ("DatabaseUpgradeService.upgradeComplete".equals(action)) {
            	// Counts as the folder step being done, since folders were listed before the
            	// upgrade started.
            	mFoldersListed = true;
            	if (!mAwaitingPermission) {
            		AccountHttpSetupCheckSettings.this.setResult(RESULT_OK);
            		finish();
            		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            	}
            }
    	 }
     }

	// Retries the login on timeout and gives up after MAX_TRY_NUM attempts.
	private Runnable runnable = new Runnable() {
        public void run() {
		      
          // A timeout with no login reply yet retries while trynums is below MAX_TRY_NUM: for
          // example, trynums 0 becomes 1, the pending login is cancelled and startCheck sends a
          // new one.
          if(trynums < MAX_TRY_NUM && lgret == false){
            trynums ++;
            final Context act = AccountHttpSetupCheckSettings.this.getApplication().getApplicationContext();
            HttpMailController.getInstance(act).cancelLogin();
            startCheck();
            handler.postDelayed(this, defaulttimeout);
          }else if(trynums >= MAX_TRY_NUM && lgret == false){
            handler.removeCallbacks(runnable);
            final Context act = AccountHttpSetupCheckSettings.this.getApplication().getApplicationContext();
            HttpMailController.getInstance(act).cancelLogin();
            trynums = 0;
            UICommon.showShortToast(TipType.warn,getString(R.string.connectserverfail),0);
            setResult(ACTIVITY_FINISH_RESULT);
            finish();
              
          }
        }
    };
    
}
