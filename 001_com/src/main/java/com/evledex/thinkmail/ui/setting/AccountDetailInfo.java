/*
 * Shows and edits the settings of one mail account, chosen by the uuid passed to
 * actionAccountDetailInfo: display name, signature, folders, advanced setup, mail check interval,
 * alias addresses, head icon and account deletion. onCreate looks the account up in Preferences
 * into mAccount and fills the views from it. onClick then sends each tapped row to a dialog or
 * another screen, and every change is written back with mAccount.save. Head icon changes go
 * through startActivityForResult and onActivityResult, where a camera shot is passed to a crop
 * step that returns on the gallery request code. Deletion finishes the activity with result 100
 * when accounts remain and 101 when none do, and background results come back through mHandler.
 */
package com.evledex.thinkmail.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.evledex.pns.sdk.PushManager;

import com.actionbarsherlock.view.MenuItem;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.FileManage;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.controller.impl.MessagingController;
import com.evledex.thinkmail.lib.provider.CloudAttachManager;
import com.evledex.thinkmail.lib.provider.CloudMsgManager;
import com.evledex.thinkmail.lib.service.MailService;
import com.evledex.thinkmail.lib.util.TelephoneNumMatch;
import com.evledex.thinkmail.lib.util.ThinkMailStringUtils;
import com.evledex.thinkmail.lib.util.UploadUtil;
import com.evledex.thinkmail.lib.util.VerificationUtil;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.dialog.CustomContentDialog;
import com.evledex.thinkmail.ui.dialog.CustomInputDialog;
import com.evledex.thinkmail.ui.dialog.CustomListDialog;
import com.evledex.thinkmail.ui.dialog.SingleChooseCallback;
import com.evledex.thinkmail.ui.dialog.UploadProcessDialog;
import com.evledex.thinkmail.ui.lockpattern.LockPatternUtils;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.setup.AccountSetupAccountInfo;
import com.evledex.thinkmail.ui.setup.SpinnerOption;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.DashedLine;
import com.evledex.thinkmail.ui.view.RoundImageView;
import com.evledex.thinkmail.ui.view.SlipButton;
import com.suning.SNEmail.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mail139.umcsdk.UMCSDK;

public class AccountDetailInfo extends ThinkMailBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	/**
	 * Intent extra keys shared by actionAccountDetailInfo, which writes them, and onCreate, which
	 * reads them back.
	 */
	private static String accountNameKey = "name";
	private static String accountUuid = "uuid";
	private LinearLayout pushnotifylayout;
	private TextView frequencytxt;
	private LinearLayout frequencylayout;
	private View nondisturbanclayouts;
	private SimpleAdapter mAdapter;
	private TextView signText;

	private CustomListDialog changeHeadIconDialog;
	private RelativeLayout email1_layout;
	private RelativeLayout email2_layout;
	private RelativeLayout email3_layout;
	private DashedLine eline1;
	private DashedLine eline2;
	private DashedLine eline3;

	private TextView foldertitle;
	private RelativeLayout signtitle;
	private TextView deleteaccounttxt;
	private TextView advanceSettingText;
	/**
	 * 以下用于保存待显示的账户
	 * */
	private Account mAccount;
	private RelativeLayout usernameLayout;
	private TextView usernameText;
	private TextView email1_text;
	private TextView email2_text;
	private TextView email3_text;
	private SlipButton pushnotifyslip;
	/**
	 * Check interval choices in minutes, in the order the choose dialog lists them; -1 is the
	 * fifth entry, the one setFrequency treats specially and pairs with bindUid.
	 */
	private SpinnerOption[] checkFrequencies;
	private Context context;
	private ContactUploadListener contactUploadListener;
	/**
	 * The camera result is cropped under REQUEST_CODE_FROM_GALLERY, so photos from both sources
	 * end in the same branch of onActivityResult.
	 */
	private final int REQUEST_CODE_FROM_GALLERY = 2;
	private final int REQUEST_CODE_FROM_CAMERA = 3;
	private RoundImageView accountIcon;
	private DashedLine frequencyLine;
	private DashedLine advanceSettingLine;
	/**
	 * Held in a field so the callback given to showSingleChooseDialog can dismiss the very dialog
	 * that invoked it.
	 */
	private Dialog chooseDialog;

	/**
	 * Request code 100 is used here; the delete paths of this screen set result 100 when accounts
	 * remain or 101 when none remain, for the caller to act on.
	 */
	public static void actionAccountDetailInfo(Activity activity,String account,String uuid){
		Intent i = new Intent(activity, AccountDetailInfo.class);
		i.putExtra(accountNameKey, account);
		i.putExtra(accountUuid, uuid);
		activity.startActivityForResult(i, 100);
	}
	//listener recieve for upload contact num
	public interface ContactUploadListener{
		public void onUploadContactFailed();
		public void onUploadContactSucceed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String name = intent.getStringExtra(accountNameKey);
		String uuid = intent.getStringExtra(accountUuid);
		setContentView(R.layout.account_detailinfo);
		setTitle(name);
		this.context = this;
		Preferences pref = Preferences.getPreferences(AccountDetailInfo.this);
		// The signature and head icon code below read mAccount without a null check, so the caller
		// must pass the uuid of an existing account.
		mAccount = pref.getAccount(uuid);
		
		checkFrequencies = new SpinnerOption[] {
                new SpinnerOption(5, getString(R.string.account_setup_options_mail_check_frequency_5min)),
                new SpinnerOption(15, getString(R.string.account_setup_options_mail_check_frequency_15min)),
                new SpinnerOption(30, getString(R.string.account_setup_options_mail_check_frequency_30min)),
                new SpinnerOption(60, getString(R.string.account_setup_options_mail_check_frequency_1hour)),
                new SpinnerOption(-1, getString(R.string.account_setup_options_mail_check_frequency_when_coming)),
            };
		scrollview = (ScrollView)findViewById(R.id.scrollview);
		usernameLayout = (RelativeLayout)findViewById(R.id.username_layout);
		usernameLayout.setOnClickListener(this);
		usernameText = (TextView)findViewById(R.id.name_text);
		if(mAccount!=null&&mAccount.getName()!=null){
			usernameText.setText(mAccount.getName());
		}
		signText = (TextView)findViewById(R.id.sign_text);
		signText.setText(mAccount.getSignInfo() == null ? "" : mAccount.getSignInfo().trim());
		advanceSettingText = (TextView)findViewById(R.id.advance_setting_text);
		
		
		advanceSettingText.setOnClickListener(this);
		advanceSettingLine = (DashedLine)findViewById(R.id.advance_setting_line);
		
		
		foldertitle = (TextView)findViewById(R.id.foldertitle);
		foldertitle.setOnClickListener(this);
		signtitle = (RelativeLayout)findViewById(R.id.sign_layout);
		signtitle.setOnClickListener(this);
		//如果是云端推送则不显示
		frequencytxt = (TextView) findViewById(R.id.frequencytxt);
		frequencylayout = (LinearLayout) findViewById(R.id.frequencylayout);
		frequencyLine = (DashedLine)findViewById(R.id.frequency_line);
		if(mAccount != null){
			// isOurServer returning 1 hides the check interval row and the advanced setup entry;
			// any other value shows the interval row with the current setting.
			if(mAccount.isOurServer(pref) == 1){
				frequencylayout.setVisibility(View.GONE);
				frequencyLine.setVisibility(View.GONE);
				advanceSettingText.setVisibility(View.GONE);
				advanceSettingLine.setVisibility(View.GONE);
			}else{
				frequencylayout.setOnClickListener(this);
				String strFrequency = getFrequency();
				// Example: an interval of 30 matches the 30-minute entry and shows its label; an
				// interval missing from the table, such as 10, makes getFrequency return "" and
				// the 5-minute label at index 0 is shown instead.
				if(null != strFrequency && !strFrequency.equalsIgnoreCase("")){
					frequencytxt.setText(strFrequency);
				}else{
					frequencytxt.setText(checkFrequencies[0].label);
				}
			}
		}
		deleteaccounttxt = (TextView) findViewById(R.id.deleteaccounttxt);
		deleteaccounttxt.setOnClickListener(this);
		email1_layout = (RelativeLayout) findViewById(R.id.email1_layout);
		email2_layout = (RelativeLayout) findViewById(R.id.email2_layout);
		email3_layout = (RelativeLayout) findViewById(R.id.email3_layout);
		eline1 = (DashedLine) findViewById(R.id.eline1);
		eline2 = (DashedLine) findViewById(R.id.eline2);
		eline3 = (DashedLine) findViewById(R.id.eline3);
		//初始化别名数量
		email1_text  = (TextView)findViewById(R.id.email1_text);
		email2_text  = (TextView)findViewById(R.id.email2_text);
		email3_text  = (TextView)findViewById(R.id.email3_text);

		accountIcon = (RoundImageView) findViewById(R.id.img_head);
		accountIcon.setOnClickListener(this);
		// The head icon is only visible when LibCommon.isOAMailType is true, but its image is
		// still loaded below.
		if(!LibCommon.isOAMailType()){
			accountIcon.setVisibility(View.GONE);
		}
		// The icon path lives in the "data" preferences under the account's email as key;
		// onActivityResult writes that key after a new icon is saved. A failed thumbnail load is
		// only logged and leaves the view's image as it was.
		SharedPreferences sharedata = getSharedPreferences("data", 0);
		String imagePath = sharedata.getString(mAccount.getEmail(), null);
		if(imagePath != null){
			try {
				Bitmap bmp = Common.getImageThumbnail(imagePath, 200, 200);
				accountIcon.setImageBitmap(bmp);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			
		}else{
			accountIcon.setImageResource(R.drawable.user_icon8);
		}
		// Fills up to three alias rows, each with its dashed line, from the three display names
		// LibCommon derives; a row is shown only when its text is non-empty, and a later row only
		// when the one before it is shown.
		if(null != mAccount){
			String email = mAccount.getEmail();
			if(null != email){
				String email1 = LibCommon.getAccountDisplayName(mAccount);
				String email2 = LibCommon.getAccountDisplayName2(mAccount,email1);
				String email3 = LibCommon.getAccountDisplayName3(mAccount,email1,email2);
				if(email.endsWith("@139.com")){
					// When email1 is a numeric domain, row 1 is hidden and email1 and email2 move
					// down into rows 2 and 3; email3 is not shown in this case.
					if(LibCommon.isNumericDomain(email1)){
						email1_layout.setVisibility(View.GONE);
						eline1.setVisibility(View.GONE);
						//email1 is numeric so just show email2 and email3
						if(!email1.equalsIgnoreCase("")){
							email2_layout.setVisibility(View.VISIBLE);
							eline2.setVisibility(View.VISIBLE);
							email2_text.setText(email1);
							if(!email2.equalsIgnoreCase("")){
								email3_layout.setVisibility(View.VISIBLE);
								eline3.setVisibility(View.VISIBLE);
								email3_text.setText(email2);
							}else{
								email3_layout.setVisibility(View.GONE);
								eline3.setVisibility(View.GONE);
							}
						}else{
							email2_layout.setVisibility(View.GONE);
							eline2.setVisibility(View.GONE);
							email3_layout.setVisibility(View.GONE);
							eline3.setVisibility(View.GONE);
						}
					}else{
						// Otherwise email1, email2 and email3 fill rows 1 to 3 in order, stopping
						// at the first empty name.
						email1_layout.setVisibility(View.VISIBLE);
						eline1.setVisibility(View.VISIBLE);
						email1_text.setText(email1);
						if(!email2.equalsIgnoreCase("")){
							email2_layout.setVisibility(View.VISIBLE);
							eline2.setVisibility(View.VISIBLE);
							email2_text.setText(email2);
							if(!email3.equalsIgnoreCase("")){
								email3_layout.setVisibility(View.VISIBLE);
								eline3.setVisibility(View.VISIBLE);
								email3_text.setText(email3);
							}else{
								email3_layout.setVisibility(View.GONE);
								eline3.setVisibility(View.GONE);
							}
						}else{
							email2_layout.setVisibility(View.GONE);
							eline2.setVisibility(View.GONE);
							email3_layout.setVisibility(View.GONE);
							eline3.setVisibility(View.GONE);
						}
					}

				}else if(LibCommon.isOurHttpServer(mAccount)){
					// Row 1 shows the first of email1 and email2 that occurs in the alias string,
					// row 2 the first that does not. Example: alias "a@x,b@y", email1 "a@x",
					// email2 "c@z" puts a@x in row 1 and c@z in row 2. With a null or empty alias,
					// row 1 is hidden and row 2 shows email1.
					String alias = mAccount.getAllAliasInfos();
					if(null != alias && !email1.equalsIgnoreCase("") && !alias.equalsIgnoreCase("") && alias.contains(email1)){
						email1_layout.setVisibility(View.VISIBLE);
						eline1.setVisibility(View.VISIBLE);
						email1_text.setText(email1);
					}else if(null != alias && !email2.equalsIgnoreCase("") && !alias.equalsIgnoreCase("") && alias.contains(email2)){
						email1_layout.setVisibility(View.VISIBLE);
						eline1.setVisibility(View.VISIBLE);
						email1_text.setText(email2);
					}else{
						email1_layout.setVisibility(View.GONE);
						eline1.setVisibility(View.GONE);
					}
					
					if(null != alias && !alias.equalsIgnoreCase("")){
						if(null != email1 && !email1.equalsIgnoreCase("") && !alias.contains(email1)){
							email2_text.setText(email1);
							eline2.setVisibility(View.VISIBLE);
							email2_layout.setVisibility(View.VISIBLE);
						}else if(null != email2 && !email2.equalsIgnoreCase("") && !alias.contains(email2)){
							email2_text.setText(email2);
							eline2.setVisibility(View.VISIBLE);
							email2_layout.setVisibility(View.VISIBLE);
						}else{
							email2_layout.setVisibility(View.GONE);
							eline2.setVisibility(View.GONE);
						}
					}else{
						email2_text.setText(email1);
						eline2.setVisibility(View.VISIBLE);
						email2_layout.setVisibility(View.VISIBLE);
					}
					eline3.setVisibility(View.GONE);
					eline3.setVisibility(View.GONE);
					email3_layout.setVisibility(View.GONE);
				}else{
					// Any other server shows only email1, in row 2.
					email1_layout.setVisibility(View.GONE);
					eline1.setVisibility(View.GONE);
					email2_text.setText(email1);
					email2_layout.setVisibility(View.VISIBLE);
					eline2.setVisibility(View.VISIBLE);
					eline3.setVisibility(View.GONE);
					email3_layout.setVisibility(View.GONE);
				}
			}else{
				// Without an email address all three alias rows are hidden.
				email1_layout.setVisibility(View.GONE);
				email2_layout.setVisibility(View.GONE);
				email3_layout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left_scale, R.anim.out_to_right);
	}

	/**
	 * Scans every entry and keeps the label whose value equals the account interval; the int is
	 * boxed so equals compares it as an Integer. Returns "" when nothing matches.
	 */
	private String getFrequency(){
		String result = "";
		if (mAccount != null) {
			int count = mAccount.getAutomaticCheckIntervalMinutes();
			for(int i = 0; i < checkFrequencies.length; i++){
				SpinnerOption so = checkFrequencies[i];
				if(so.value.equals(count)){
					result = checkFrequencies[i].label;
				}
			}
		}
		return result;
	}
	/**
	 * Reloads the accounts first, then builds one map per account, in getAccounts order, holding
	 * its description under "title".
	 */
	private List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Preferences pref = Preferences.getPreferences(this);
		pref.loadAccounts();
		Account[] accounts = pref.getAccounts();
		for(int i =0; i < accounts.length; i++){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", accounts[i].getDescription());
			list.add(map);
		}
		return list;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		switch (item.getItemId()) {
			// The up button leaves with the same slide animation as onBackPressed.
			case android.R.id.home:
				finish();
				overridePendingTransition(R.anim.in_from_left_scale, R.anim.out_to_right);
				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.img_head:
			showHeadIconChangeDialog();
			break;
		case R.id.username_layout:
			// The dialog is stored in ccd so its two button listeners can read the input and
			// dismiss it.
			ccd = new CustomInputDialog(		
          			this, new View.OnClickListener() {

						public void onClick(View v) {
							ccd.dismiss();
						}
					}, 
					new View.OnClickListener() {
						
						public void onClick(View v) {
							String inputText = ccd.getInputText();
							// An empty name shows a warning and leaves the dialog open for another
							// try.
							if(TextUtils.isEmpty(inputText)){
								UICommon.showShortToast(TipType.warn, R.string.emptyname, 0);
							}else{
								ccd.dismiss();
								if(mAccount != null){
								mAccount.setName(inputText);
								
								// Only a signature still holding the default closing text is
								// rewritten, with the new name inserted before it. Example: name
								// "Ann" turns "Best Regards,\n使用X发送" into "Best Regards,\nAnn
								// 使用X发送" when the app name is X.
								if ( mAccount.getSignInfo() != null && mAccount.getSignInfo().contains("Best Regards,\n使用" + LibCommon.getAppName() + "发送") ) {
									 mAccount.setSignInfo(mAccount.getSignInfo().replace(
											 "使用" + LibCommon.getAppName() + "发送",
											 (inputText==null?"":inputText)
											 + " 使用" + LibCommon.getAppName() + "发送"));
									 signText.setText(mAccount.getSignInfo().trim());
								}
								// One save persists both the new name and any rewritten signature.
								mAccount.save(Preferences.getPreferences(AccountDetailInfo.this));
								usernameText.setText(mAccount.getName());
								}
							}
						}
					}, getString(R.string.emptyname) , getString(com.evledex.thinkmail.R.string.cancel_action), getString(com.evledex.thinkmail.R.string.okay_action), 10, true);
			ccd.show();
			ccd.setInputText(mAccount.getName());
			ccd.setInputSelectAll();
			
			// toggleSoftInput flips the keyboard state, so this opens the keyboard only if it is
			// hidden when the post runs, 100 ms after the dialog is shown and its text selected.
			mHandler.postDelayed(new Runnable() {
				
				public void run() {
					InputMethodManager imm = (InputMethodManager) ThinkMailSDKManager.instance.getApplication()
							.getSystemService(Activity.INPUT_METHOD_SERVICE);
					
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 100);

			break;
		case R.id.sign_layout:
			AccountSignInfo.actionSignInfo(this, mAccount.getUuid());
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_scale);
			break;
		case R.id.foldertitle:
			AccountFloders.actionAccountFloders(context, mAccount.getUuid(), Common.CURRENT_FOLDER_NAME);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_scale);
			break;
		case R.id.frequencylayout:
			// The dialog lists getFrequencyListItems; pos is the index within that visible list
			// and is passed on with the chosen label.
			chooseDialog = UICommon.showSingleChooseDialog(this, context.getString(R.string.checkemailfrequency), getFrequencyListItems(), new SingleChooseCallback() {
				
				@Override
				public void executeSingleChoose(String content, int pos) {
					setFrequency(content,pos);
					chooseDialog.dismiss();
				}
			});
			break;
		case R.id.advance_setting_text:
			AccountSetupAccountInfo.actionSelectAccountInfo(context, mAccount, false);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_scale);
			break;
		case R.id.deleteaccounttxt:

			CustomContentDialog customContentDialog = new CustomContentDialog(
					this, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					}, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Accounts accepted by isSuningAccount, in a build where
							// isSuNingMailType is true, are deleted through
							// deleteAccountForSuning; all other accounts go through deleteAccount,
							// which sets the result and finishes by itself.
							if(LibCommon.isSuNingMailType()&&LibCommon.isSuningAccount(mAccount)){
								Account[] accounts = Preferences.getPreferences(
								        context).getAccounts();
								int suningcount = 0;
								for(int i = 0;i<accounts.length;i++){
									if(LibCommon.isSuningAccount(accounts[i])){
										suningcount++;
									}
								}
								// Example: with two matching accounts only this one is deleted and
								// the result is 100; with one, every account in Preferences is
								// deleted, matching or not, with deleteall true, and the result is
								// 101.
								if(suningcount>1){
									deleteAccountForSuning(mAccount,false);
									setResult(100);
									finish();
								}else{
									Preferences pref = Preferences
											.getPreferences(context);
									Account[] accounts1 = pref.getAccounts();
									for(int i = 0;i <accounts1.length;i++){
										deleteAccountForSuning(accounts1[i],true);
									}
									setResult(101);
									finish();
								}
							}else{
								deleteAccount(mAccount);
							}
							
						}
					}, String.format(getString(R.string.remove_account_tip) , mAccount.getEmail()), getString(com.evledex.thinkmail.R.string.cancel_action), getString(R.string.confirm));
			customContentDialog.show();
			break;
		}
	}
	/**
	 * 显示更换头像
	 */
	private void showHeadIconChangeDialog() {
		changeHeadIconDialog = new CustomListDialog(this, getResources().getStringArray(R.array.change_headicon_array), 
				getResources().getString(R.string.change_headicon),
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						changeHeadIconDialog.dismiss();
						// Position 0 of the dialog list takes a photo and position 1 picks from
						// the gallery, following the order of R.array.change_headicon_array.
						switch(position){
						case 0:
							//拍照
							Log.e(TAG, "拍照");
							
							File mFile = null;
							try {
								// The camera writes to a fixed temp.jpg under the app's icon
								// folder, the same path onActivityResult reads back; if the file
								// cannot be created a toast is shown and the camera is not
								// started.
								mFile = FileManage.createNewFile(FileManage.getAppSDPath()+"icon"+ File.separator + "temp.jpg");
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							if(mFile==null){
								UICommon.showShortToast(TipType.error, R.string.start_camera_fail, 0);
								return;
							}
							Intent intent1=new Intent("android.media.action.IMAGE_CAPTURE");
							intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile) );
							
							startActivityForResult(intent1, REQUEST_CODE_FROM_CAMERA );
							
							break;
						case 1:
							//从相册选择
							Log.e(TAG, "从相册选择");
							Intent intent = getImageClipIntent();
							startActivityForResult(intent, REQUEST_CODE_FROM_GALLERY);
							break;
						}
					}
				});
		changeHeadIconDialog.show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result of 1 for request code 1 with a non-empty uuid extra reloads the account from
		// Preferences, replacing mAccount, and refreshes the signature text.
		if(requestCode==1){
			if(resultCode==1){
				String uuid = data.getStringExtra("uuid");
				if(uuid != null && !uuid.equals("")){
					Preferences pref = Preferences.getPreferences(this);
					mAccount = pref.getAccount(uuid);
					signText.setText(mAccount.getSignInfo() == null ? "" : mAccount.getSignInfo().trim());
				}
			}
		}
 
		
		// Any result code other than RESULT_OK leaves the icon unchanged.
		if(resultCode==RESULT_OK){
			  if (requestCode == REQUEST_CODE_FROM_GALLERY ) { 
				   try { 
					   // The cropped image arrives as a Bitmap in the "data" extra because the
					   // crop intents ask for return-data. A missing bitmap or a write failure
					   // raises an exception that ends in the setting_failed toast.
					   Bitmap bmp=data.getParcelableExtra("data");
					   File mFile=FileManage.getAppCameraIconFile();
					   // The stream is closed in the finally block even when compress or flush
					   // throws.
					   FileOutputStream out=new FileOutputStream(mFile); 
					   try {
							        bmp.compress(Bitmap.CompressFormat.PNG, 100, out); 
							        out.flush(); 
					   } finally {
							        out.close(); 
					   }
							    
					   accountIcon.setImageBitmap(bmp);
					   SharedPreferences.Editor sharedata = context.getSharedPreferences("data", 0).edit();
					   // Stores the saved path under the account's email, the key onCreate reads
					   // when the screen opens.
					   sharedata.putString(mAccount.getEmail(), mFile.getPath());
					   sharedata.commit();
					   // sid and cookie are taken for every account but are only used by the
					   // upload below.
					   final String sid = LibCommon.buildHttpSid(context, mAccount.getEmail());
					   final String cookie  = LibCommon.getLoginStringValueMap(context, mAccount.getEmail()).get("cookie");
					   if (LibCommon.is139Server(mAccount))  {
						// The progress dialog is posted to mHandler before the upload thread
						// starts, so it runs ahead of any message the upload later sends to the
						// same handler; the 100 and 101 branches of handleMessage then update and
						// dismiss it.
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								uploadProcessDialog = new UploadProcessDialog(context, "正在上传头像...", true);
								uploadProcessDialog.show();
								Log.e("正在上传头像...", "");
							}
						});
					   }
					    
					   final File mFile2 = mFile;
					   if(LibCommon.is139Server(mAccount)) {
						new Thread(){
						     
					     public void run() {
					    	 // The upload runs on its own thread, with mHandler passed in as the
					    	 // way back to the UI.
					    	 UploadUtil.uploadFile(mFile2, sid, cookie, mHandler);
					     }
					   }.start();
					   }
				  } catch (Exception e) { 
				   e.printStackTrace(); 
				   UICommon.showShortToast(TipType.error, R.string.setting_failed, 0);
				  } 
			  }
			  
			  if(requestCode==REQUEST_CODE_FROM_CAMERA){
				   try { 
					   File mFile=new File(FileManage.getAppSDPath()+"icon"+ File.separator + "temp.jpg");
					   if(mFile!=null){
						   Uri uri = Uri.fromFile(mFile);
						   // Asks for a square crop of the photo, scaled to 200 by 200 and
						   // returned as data. The result comes back under
						   // REQUEST_CODE_FROM_GALLERY and is saved by the branch above.
						   Intent intent = new Intent("com.android.camera.action.CROP");
						   intent.setDataAndType(uri, "image/*");
						      // crop为true是设置在开启的intent中设置显示的view可以剪裁
						    intent.putExtra("crop", "true");
						   // 设置裁剪区域的宽高比例
						     intent.putExtra("aspectX", 1);
						   intent.putExtra("aspectY", 1);
						   // outputX，outputY 是剪裁图片的宽高
						     intent.putExtra("outputX", 200);
						     intent.putExtra("outputY", 200);
						   intent.putExtra("noFaceDetection", true); // no face detection
						    intent.putExtra("return-data", true);
						   startActivityForResult(intent, REQUEST_CODE_FROM_GALLERY);
					   }
					   
				  } catch (Exception e) { 
				   e.printStackTrace(); 
				  } 
				
			  }
		}else{
			// Any result code other than RESULT_OK, including a cancelled pick or crop, only logs.
			Log.e(TAG, "请重新选择图片");
		}
		
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Uses the same crop extras as the camera path, so a gallery pick also returns a square 200 by
	 * 200 bitmap in the "data" extra.
	 */
	public static Intent getImageClipIntent(){
		Intent intent = new Intent("android.intent.action.GET_CONTENT");
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		return intent;
	}
	/**
	 * Binds or unbinds a push uid in the background and, on success, updates the push switch and
	 * the account's new-mail notification flag.
	 */
	private class setShouldPushAsyncTask extends AsyncTask<Void,Integer,Boolean>{
		Context context;
		boolean shouldBind;

		Account account;
		ProgressDialog pdialog;

		public setShouldPushAsyncTask(Context context,boolean shouldBind,Account account){
			this.context = context;
			this.shouldBind = shouldBind;
			this.account = account;
			// The progress dialog is built and shown in the constructor, so the task must be
			// created on the UI thread; cancelling the dialog only closes it and does not cancel
			// the task.
			pdialog = new ProgressDialog(context);
			pdialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					pdialog.cancel();
				}
			});
			pdialog.setCancelable(true);
			pdialog.setTitle(R.string.pns_tip);
			pdialog.setIcon(R.drawable.icon);
			pdialog.setMessage(shouldBind?getString(R.string.pns_tip1):getString(R.string.pns_tip2));
			pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pdialog.show();
		}
		/**
		 * Any exception from PushManager is swallowed and reported as false.
		 */
		protected Boolean doInBackground(Void... input) {
			boolean result = false;
			try {
				// isOurServer is evaluated here, its result is not used
				if ((mAccount == null
						|| mAccount.isOurServer(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())) != 0)
						&& mAccount != null) {
					mAccount.isOurServer(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()));
				}
				if(shouldBind){
					result = PushManager.getInstance().bindUid(context, "push.user@mail.example");
				} else {

						result = PushManager.getInstance().unBindUid(context, "push.user@mail.example");
				}
				
			} catch (Exception e) {
			}
			return result;
		}
		protected void onCancelled() {
			super.onCancelled();
		};
		/**
		 * The switch and the saved notify flag change only when the call returned true; a failed
		 * bind or unbind leaves both as they were.
		 */
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pdialog.dismiss();
			if(shouldBind){
				if(result){//成功更改
					pushnotifyslip.setStatus(true);
					pushnotifyslip.redraw(true);
					if(mAccount != null){
						mAccount.setNotifyNewMail(true);
						mAccount.save(Preferences.getPreferences(AccountDetailInfo.this));
					}
				}
			} else {
				if(result){
					pushnotifyslip.setStatus(false);
					pushnotifyslip.redraw(false);
					if(mAccount != null){
						mAccount.setNotifyNewMail(false);
						mAccount.save(Preferences.getPreferences(AccountDetailInfo.this));
					}
				}
			}
		}

		
	}
	
	/**
	 * Tears the account down in order: controller notice, push registration, Preferences entry,
	 * gesture lock, uid binding, local store, cloud messages and attachments, then the current
	 * account and UMCSDK session. Any exception escaping the inner try blocks is swallowed, and
	 * then finish is not reached.
	 */
	private void deleteAccount(Account account) {
		try {

			Preferences pref = Preferences.getPreferences(AccountDetailInfo.this.context);
			IMessagingController control = IMessagingControllerFactory.create(
					account,
					ThinkMailSDKManager.instance.getApplication());
			if (control != null) {
				control.notifyAccountCancel(
						ThinkMailSDKManager.instance.getApplication(),
						account, account.getEmail());
			}
			/**
			 * 删除账号时取消相应推送
			 */
			Account.clearRegister(Preferences.getPreferences(AccountDetailInfo.this.context));
			// The account list is taken before deleteAccount, so its length counts the deleted
			// account too.
			Account[] accounts = pref.getAccounts();
			pref.deleteAccount(account);
			//删除手势解锁后的处理
			if(LockPatternUtils.getInstance(AccountDetailInfo.this).getLockPaternCurrentAccount().equals(account.getUuid())){
				LockPatternUtils.getInstance(AccountDetailInfo.this).clearLock();
			}
			// 解除绑定Uid
			LibCommon.unBindUid(account);
			try {
				account.getLocalStore().delete();
			} catch (Exception e) {

			}
			if (this.context != null && account != null) {
				try {
					CloudMsgManager.getInstance(this.context).clearAllCloudMsg(account.getUuid());
					CloudAttachManager.getInstance(this.context).clearAllCloudAttach(account.getUuid());
				} catch (Exception e) {

				}
			}
			Account currentAccount = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).getCurrentAccount();
			Account defaultAccount = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).getDefaultAccount();
			
			
			// Example: with three accounts before deletion and the deleted one current, the
			// default account becomes current; with only one account nothing is reassigned.
			if(accounts.length > 1 && account.getUuid().equals(currentAccount.getUuid())){
				Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).setCurrentAccount(defaultAccount);
			}
			
			// 手机号码的139邮箱账号同时退出UMCSDK登录
			try {
				// A local part made of digits that TelephoneNumMatch.matchNum rates 1 or 2, with
				// domain 139.com, also logs that number out of UMCSDK; errors here are ignored.
				String[] emailParts = ThinkMailStringUtils.splitEmail(account.getEmail().trim().toString());
				boolean isUserNumber = VerificationUtil.isDigit(emailParts[0]);
				TelephoneNumMatch telephoneNumMatch = new TelephoneNumMatch(emailParts[0]);
				int telNumType = telephoneNumMatch.matchNum();
				if (isUserNumber && (telNumType == 1 || telNumType == 2)
						&& emailParts[1].equals("139.com")) {
					UMCSDK.getInstance().logOut(context, emailParts[0]);
				}
			} catch (Exception e) {
			}
			
			// Reloads from storage so the count reflects the deletion: no accounts left gives
			// result 101, otherwise 100.
			pref.loadAccounts();			
			Account[] tempAccounts = pref.getAccounts();
			if (tempAccounts.length <= 0) {
				setResult(101);
				finish();
			} else {
				setResult(100);
				finish();
			}
		} catch (Exception e) {

		}

	} 
	
	/**
	 * Runs the same teardown as deleteAccount but neither sets a result nor finishes; the caller
	 * does that. With deleteall false it also moves the current and default account to another
	 * account accepted by isSuningAccount.
	 */
	private void deleteAccountForSuning(Account account,boolean deleteall) {
		try {
			Preferences pref = Preferences.getPreferences(AccountDetailInfo.this.context);
			IMessagingController control = IMessagingControllerFactory.create(account,
					ThinkMailSDKManager.instance.getApplication());
			if (control != null) {
				control.notifyAccountCancel(ThinkMailSDKManager.instance.getApplication(), account, account.getEmail());
			}
			/**
			 * 删除账号时取消相应推送
			 */
			Account.clearRegister(Preferences.getPreferences(AccountDetailInfo.this.context));
			pref.deleteAccount(account);

			//删除手势解锁后的处理
			if (LockPatternUtils.getInstance(AccountDetailInfo.this).getLockPaternCurrentAccount()
					.equals(account.getUuid())) {
				LockPatternUtils.getInstance(AccountDetailInfo.this).clearLock();
			}
			// 解除绑定Uid
			LibCommon.unBindUid(account);
			try {
				account.getLocalStore().delete();
			} catch (Exception e) {

			}
			if (this.context != null && account != null) {
				try {
					CloudMsgManager.getInstance(this.context).clearAllCloudMsg(
							account.getUuid());
					CloudAttachManager.getInstance(this.context).clearAllCloudAttach(
							account.getUuid());
				} catch (Exception e) {

				}
			}
			if(!deleteall){
				Account currentAccount = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).getCurrentAccount();
				Account defaultAccount = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).getDefaultAccount();
				Log.e(TAG, "[currentAccount]"+currentAccount.getEmail());
				Log.e(TAG, "[defaultAccount]"+defaultAccount.getEmail());
				// None of the loops below breaks, so when several other accounts match, the last
				// one in getAccounts order wins. Example: remaining A (matching), B (not), C
				// (matching) makes C the current and default account.
				if(account.getUuid().equals(currentAccount.getUuid())){
					if(account.getUuid().equals(defaultAccount.getUuid())){
						//删除当前的并且是主账号，主账号指向任意一个同域账号
						Account[] accounts = Preferences.getPreferences(context).getAccounts();
						for(int i = 0;i<accounts.length;i++){
							if(!account.getUuid().equals(accounts[i].getUuid())){
								if(LibCommon.isSuningAccount(accounts[i])){
									Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).setCurrentAccount(accounts[i]);
									Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).setDefaultAccount(accounts[i]);
								}
							}
						}
						
					}else{
						// When the deleted account was current but not default, a matching default
						// becomes current; otherwise the last matching other account becomes both
						// current and default.
						if(LibCommon.isSuningAccount(defaultAccount)){
							Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).setCurrentAccount(defaultAccount);
						}else{
							Account[] accounts = Preferences.getPreferences(context).getAccounts();
							for(int i = 0;i<accounts.length;i++){
								if(!account.getUuid().equals(accounts[i].getUuid())){
									if(LibCommon.isSuningAccount(accounts[i])){
										Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).setCurrentAccount(accounts[i]);
										Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).setDefaultAccount(accounts[i]);
									}
							}
						}
					}
				}
				}else{
					// When the deleted account was not current, only the default is moved: away
					// from the deleted account, or onto a matching account if the default does not
					// match.
					if(account.getUuid().equals(defaultAccount.getUuid())){
						Account[] accounts = Preferences.getPreferences(context).getAccounts();
						for(int i = 0;i<accounts.length;i++){
							if(!account.getUuid().equals(accounts[i].getUuid())){
								if(LibCommon.isSuningAccount(accounts[i])){
									Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).setDefaultAccount(accounts[i]);
								}
							}
						}
					}else{
						if(!LibCommon.isSuningAccount(defaultAccount)){
							Account[] accounts = Preferences.getPreferences(context).getAccounts();
							for(int i = 0;i<accounts.length;i++){
								if(LibCommon.isSuningAccount(accounts[i])){
									Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).setDefaultAccount(accounts[i]);
								}
							}
						}
					}
				}
			}


			// 手机号码的139邮箱账号同时退出UMCSDK登录
			try {
				String[] emailParts = ThinkMailStringUtils.splitEmail(account.getEmail().trim().toString());
				boolean isUserNumber = VerificationUtil.isDigit(emailParts[0]);
				TelephoneNumMatch telephoneNumMatch = new TelephoneNumMatch(emailParts[0]);
				int telNumType = telephoneNumMatch.matchNum();
				if (isUserNumber && (telNumType == 1 || telNumType == 2)
						&& emailParts[1].equals("139.com")) {
					UMCSDK.getInstance().logOut(context, emailParts[0]);
				}
			} catch (Exception e) {
			}

			// Reloads accounts so later reads, such as the caller's next getAccounts, reflect the
			// deletion.
			pref.loadAccounts();

		} catch (Exception e) {

		}

	}
	/**
	 * Sends the text through mHandler so it is shown from the handler's thread, whatever thread
	 * calls this; a null text is ignored.
	 */
	private void showToast(String toast){
		if(toast != null){
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("data", toast);
			msg.setData(bundle);
			msg.what = MSG_SHOW_TOAST;
			mHandler.sendMessage(msg);
		}
	}
	private final int MSG_SHOW_TOAST = 1;
	/**
	 * MSG_SHOW_TOAST shows the text in the bundle as a long toast; 100 and 101 report upload
	 * success or failure on uploadProcessDialog and dismiss it, doing nothing if no dialog was
	 * made.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what == MSG_SHOW_TOAST){
				String toast = msg.getData().getString("data");
				UICommon.showLongToast(TipType.info, toast, 0);
			}else if(msg.what == 100){
				if(uploadProcessDialog != null){
					uploadProcessDialog.setContent("上传头像成功！");
					uploadProcessDialog.dismiss();
					Log.e("上传头像成功...", "1111");
				}
			}else if(msg.what == 101){
				if(uploadProcessDialog != null){
					uploadProcessDialog.setContent("上传头像失败！");
					uploadProcessDialog.dismiss();
					Log.e("上传头像失败...", "22222");
				}
			}
			super.handleMessage(msg);
		};
	};
	private ScrollView scrollview;
	private UploadProcessDialog uploadProcessDialog;
	
	/**
	 * The first branch runs only when the fifth visible item is picked and isOurServer is 0. It
	 * asks the controller to refresh the account's server state and applies the label only on
	 * success, or shows setting_failed on failure; that branch makes no bind or unbind call here.
	 */
	protected void setFrequency(final String content,int pos) {
		if (pos == 4 && mAccount.isOurServer(Preferences.getPreferences(this)) == 0){
			MessagingController.getInstance(ThinkMailSDKManager.instance.getApplication()).updateAccountIsOurServer(mAccount, new MessagingListener(){
				@Override
				public void searchAccountOurServerStarted(Account account) {
					super.searchAccountOurServerStarted(account);
				}
				@Override
				public void searchAccountOurServerFailed(Account account) {
					showToast(getString(R.string.setting_failed));
					super.searchAccountOurServerFailed(account);
				}
				@Override
				public void searchAccountOurServerSucceed(Account account) {
					setFrequency(content);
					super.searchAccountOurServerSucceed(account);
				}
			});
		}else {
			setFrequency(content);
			// 更改检查方式时的bindUid和unBindUid处理
			if (mAccount.getAutomaticCheckIntervalMinutes() == -1
					&& mAccount.isOurServer(Preferences.getPreferences(AccountDetailInfo.this)) == 1) {
				LibCommon.bindUid(mAccount);
			} else {
				LibCommon.unBindUid(mAccount);
			}
		}
	}
	/**
	 * Matches the chosen label against the table, then updates the text, saves the interval and
	 * calls MailService.actionReset. A label that matches no entry changes nothing.
	 */
	protected void setFrequency(String content) {
		if(mAccount != null){
			for(int i = 0; i < checkFrequencies.length; i++){
				SpinnerOption so = checkFrequencies[i];
				if(so.label.equals(content)){
					frequencytxt.setText(content);
					mAccount.setAutomaticCheckIntervalMinutes((Integer)so.value);
					mAccount.save(Preferences.getPreferences(this));
					MailService.actionReset(this, null);
				}
			}
		}
	}
	/**
	 * Marks the entry equal to the current interval with "checked" "true" and every other entry
	 * "false". Example: when isOurServer is 2 the -1 entry is dropped and four items remain, so
	 * pos can be at most 3.
	 */
	private List<Map<String, Object>> getFrequencyListItems(){
		List<Map<String,Object>> listItems = new ArrayList<Map<String,Object>>();
		if(mAccount != null){
			int isOurServer = mAccount.isOurServer(Preferences.getPreferences(this));
			int count = mAccount.getAutomaticCheckIntervalMinutes();
			for(int i = 0; i < checkFrequencies.length; i++){
				Map<String, Object> map = new HashMap<String, Object>();
				SpinnerOption so = checkFrequencies[i];
				map.put("content", so.label);
				if(so.value.equals(count)){
					map.put("checked", "true");
				}else{
					map.put("checked", "false");
				}
				if(!so.value.equals(-1) || isOurServer != 2){
					listItems.add(map);
				}
				
			}
		}
		return listItems;
	}
	CustomInputDialog ccd;
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}
}
