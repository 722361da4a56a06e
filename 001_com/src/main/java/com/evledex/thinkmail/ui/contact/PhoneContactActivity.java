/*
 * Debug screen for local contact sync: three lists show rows from the app's local contact provider
 * flagged new, updated or deleted, and a row of buttons drives the sync and the ContactTest
 * helpers. Each list is a SimpleCursorAdapter over a cursor the activity manages through its
 * lifecycle. Buttons request dirty data from the server for the current account, insert, update or
 * delete test contacts, start LocalContactSyncService, and send a login request that checks for a
 * session id. The update and delete buttons first ask for a numeric contact id in an input dialog.
 */
package com.evledex.thinkmail.ui.contact;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.helper.net.VolleyConnectManager;
import com.evledex.thinkmail.lib.httpmail.request.LoginRequest;
import com.evledex.thinkmail.lib.httpmail.request.LoginRequestListener;
import com.evledex.thinkmail.lib.mail.contact.personal.ContactTest;
import com.evledex.thinkmail.lib.mail.contact.personal.HttpPhoneContactController;
import com.evledex.thinkmail.lib.mail.contact.personal.LocalContactSyncService;
import com.evledex.thinkmail.lib.mail.contact.personal.PhoneContact;
import com.evledex.thinkmail.lib.provider.AddressProvider;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.dialog.CustomInputDialog;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.suning.SNEmail.R;

import java.util.HashMap;

public class PhoneContactActivity extends ThinkMailBaseActivity {
	 /**
	  * All setup happens here; the activity keeps no fields of its own.
	  */
	 public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.phone_contact);
	        
	        //listview1 显示本地Provider新增数据
	        Cursor newContactCursor = getContentResolver().query(AddressProvider.CONTENT_URI_LOCAL_CONTACT, new String[]{"contactID AS _id","first_name"}, "isNew=1", null, null);
	        // The activity now owns the cursor and deactivates, requeries and closes it along with
	        // its own lifecycle.
	        startManagingCursor(newContactCursor);
	        // simple_list_item_2 puts the id in text1 and first_name in text2, so each row shows
	        // the id above the name.
	        ListAdapter newContactAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, newContactCursor, new String[]{"_id", "first_name"}, new int[]{android.R.id.text1, android.R.id.text2});
	        ((ListView)findViewById(R.id.listView1)).setAdapter(newContactAdapter);
	       
	        
	      //listview2 显示本地Provider更新过的数据
	        Cursor updatedContactCursor = getContentResolver().query(AddressProvider.CONTENT_URI_LOCAL_CONTACT, new String[]{"contactID AS _id","first_name"}, "isUpdated=1", null, null);
	        startManagingCursor(updatedContactCursor);
	        ListAdapter updatedContactAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, updatedContactCursor, new String[]{"_id", "first_name"}, new int[]{android.R.id.text1, android.R.id.text2});
	        ((ListView)findViewById(R.id.listView2)).setAdapter(updatedContactAdapter);
	        
	      //listview3 显示本地Provider删除的数据
	        Cursor deletedContactCursor = getContentResolver().query(AddressProvider.CONTENT_URI_LOCAL_CONTACT, new String[]{"contactID AS _id","first_name"}, "isDeleted=1", null, null);
	        startManagingCursor(deletedContactCursor);
	        ListAdapter deletedContactAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, deletedContactCursor, new String[]{"_id", "first_name"}, new int[]{android.R.id.text1, android.R.id.text2});
	        ((ListView)findViewById(R.id.listView3)).setAdapter(deletedContactAdapter);
	        
	      //button1 同步数据
	        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Account account = Preferences.getPreferences(getApplicationContext()).getCurrentAccount();
					// Asks the server for changed contact data for whichever account is current at
					// click time.
					HttpPhoneContactController.getInstance(PhoneContactActivity.this).requestServerDirtyData(PhoneContactActivity.this, account);
				}
			});
	        
	        //button3 测试插入本地联系人
	        findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//插入本地联系人
					ContactTest.testInsert(PhoneContactActivity.this);
				}
			});
	        
	        //button4 测试更新联系人
	        findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
				// Held in the listener so the dialog's own button callbacks can reach it; a new
				// dialog replaces it on each click.
				CustomInputDialog customInputDialog;
				@Override
				public void onClick(View v) {		
					
					 customInputDialog = new CustomInputDialog(PhoneContactActivity.this, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							customInputDialog.dismiss();
						}
					}, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String inputText = customInputDialog.getInputText();
							// Empty input shows a warning and leaves the dialog open so the user
							// can try again.
							if(TextUtils.isEmpty(inputText)){
								UICommon.showShortToast(TipType.warn, R.string.empty_folder_name, Toast.LENGTH_SHORT);
							} else {
								customInputDialog.dismiss();
								try {
									// Non-numeric or out-of-range input throws
									// NumberFormatException, which is shown in a toast since
									// the dialog is already dismissed.
									int contactId = Integer.valueOf(inputText);
									// Passes the parsed id to the ContactTest update helper.
									ContactTest.testUpdate(PhoneContactActivity.this, contactId);
								} catch (Exception e) {
									// Any failure, parse or update, is logged under the "test" tag
									// and its text shown in a toast.
									Log.e("test", "update contact failed", e);
									Toast.makeText(PhoneContactActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
								}
							}
							
						}
					}, getString(R.string.please_input_folder_name), getString(com.evledex.thinkmail.R.string.cancel_action),
					getString(com.evledex.thinkmail.R.string.okay_action), 10, true);
					customInputDialog.show();
				}
			});
	        
	        //button5 测试删除本地联系人
	        findViewById(R.id.button5).setOnClickListener(new View.OnClickListener() {
	        	CustomInputDialog customInputDialog;

				@Override
				public void onClick(View v) {		
					customInputDialog = new CustomInputDialog(PhoneContactActivity.this, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							customInputDialog.dismiss();
						}
					}, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String inputText = customInputDialog.getInputText();
							// Empty input keeps the dialog open; otherwise it closes before the
							// deletion runs.
							if(TextUtils.isEmpty(inputText)){
								//请输入系统联系人ID
								UICommon.showShortToast(TipType.warn, R.string.empty_folder_name, Toast.LENGTH_SHORT);
							} else {
								customInputDialog.dismiss();
								try {
									int contactId = Integer.valueOf(inputText);								
									// Only the contact id is set on the PhoneContact; it is all
									// the two delete helpers receive.
									PhoneContact pc = new PhoneContact();
									pc.setContactID(contactId);
									//从本地Provider删除联系人
									ContactTest.testDeleteFromLoval(ThinkMailSDKManager.instance.getApplication(), pc);
									//从系统通讯录删除联系人
									ContactTest.testDeleteFromSys(ThinkMailSDKManager.instance.getApplication(), pc);
								} catch (Exception e) {
									Log.e("test", "delete contact failed", e);
									Toast.makeText(PhoneContactActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
								}
							}
							
						}
					}, getString(R.string.please_input_folder_name), getString(com.evledex.thinkmail.R.string.cancel_action),
					getString(com.evledex.thinkmail.R.string.okay_action), 10, true);
					customInputDialog.show();
				}
			});
	        
	      //button6 启动本地联系人同步服务
	        findViewById(R.id.button6).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PhoneContactActivity.this, LocalContactSyncService.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The action string names the refresh request that is sent to the service.
					intent.setAction("com.evledex.thinkmail.contact.refreshlocal");
					startService(intent);
				}
			});
	        
	        //button7获取当前有效sid
	        findViewById(R.id.button7).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Application mApplication = ThinkMailSDKManager.instance.getApplication();
					Preferences pre = Preferences.getPreferences(mApplication);
					Account account = pre.getCurrentAccount();
					
			    	// The login request is queued through the Volley manager for the current
			    	// account; its outcome comes back to the listener below.
			    	VolleyConnectManager.addRequest(
			    			new LoginRequest(mApplication, account, 
				    		new LoginRequestListener() {
			    			
			        		public void onLoginResponse(HashMap<String, String> response) {
			        			// Only a missing or empty sid is acted on, by logging a failure; a
			        			// valid sid is not used further here.
			        			if(TextUtils.isEmpty(response.get("sid"))){
			        				//未获取到sid，登录失败
			        				Log.e("test", "login failed");
			        				return;
			        			}
			        		}
			        		
			        		public void onLoginErrorResponse(VolleyError error) {
			        		}
			        		
			        		// When the server asks for a verification code, an ordered broadcast
			        		// with the password-change action and the account email is sent.
			        		// Exceptions from building or sending it are caught and ignored.
			        		public void onLoginSpNeedVerifyCode() {
								try {
									Account account = Preferences.getPreferences(getApplicationContext()).getCurrentAccount();
									Context context = ThinkMailSDKManager.instance.getApplication().getApplicationContext();
									Intent intent = new Intent();  
							        intent.setAction(LibCommon.PASSWORD_CHANGE_ACTION);
							        intent.putExtra("account",account.getEmail());
							        context.sendOrderedBroadcast(intent, null);							        
								} catch (Exception e) {
									
								}
							}
			        	}, "0"));
				}
			});
	        
	    }
}
