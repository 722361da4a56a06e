/*
 * Renders one list row per folder map ("title", "checked", "foldername", "uuid"). Each row has a
 * checkbox that toggles the folder's visibility, and a more button that opens a popup with
 * hide/show, rename and delete. Visibility changes are written straight to the local folder, or to
 * account flags for the attachment and to-do folders. Rename and delete go to the messaging
 * controller with mListener as the callback. Before each request the fields tagPosition,
 * tagFoldername and tagTitle are set, so the callbacks can update the right map and reload folders
 * through accountFloders.mListener on mHandler.
 */
package com.evledex.thinkmail.ui.setting;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.FolderInfoHolder;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.helper.StringUtils;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Folder.FolderClass;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.mail.store.LocalStore.LocalFolder;
import com.evledex.thinkmail.ui.ActivityListener;
import com.evledex.thinkmail.ui.dialog.CustomContentDialog;
import com.evledex.thinkmail.ui.dialog.CustomInputDialog;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.suning.SNEmail.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SingleFolderAdapter extends BaseAdapter{
	
	Context context;
	private LayoutInflater listContainer;
	List<Map<String, Object>> listItems;
	private AccountFloders accountFloders;
	private String currentFoledername;
	
	/**
	 * Index into listItems of the row whose rename or delete is pending; -1 means none. The delete
	 * callbacks reset it, but the rename callbacks do not.
	 */
	int tagPosition = -1;
	String tagFoldername = "";
	String tagTitle = "";//重命名成功后 需要修改listItems 里的title
	public static int ACTION_SHOW_ALL_FOLDER = 0 ;
	public static int ACTION_CHOOSE_FOLDER = 1 ;
	public int mDoWhatAction = ACTION_SHOW_ALL_FOLDER ;//默认 开始为ACTION_SHOW_ALL_FOLDER
	
	/**
	 * Public target folder; no code here reads or writes it.
	 */
	public Folder mExpectFolder;
	
	//PopupWindow
	PopupWindow mPopupWindow;
	/**
	 * Rebuilt each time a popup opens, so it only ever holds the current popup's menu.
	 */
	private ListView mPopupWindowListView;
	//控制按钮
	private TextView tv_show_hide;
	private TextView tv_rename;
	private TextView tv_delete;
	/**
	 * Refreshed on every getCount call and mirrors listItems.size().
	 */
	private int totalSize;
	
	private int topFolderCount = 0;//记录置顶文件夹数量
	
	/**远程文件夹重命名、删除的结果回调*/
	public ActivityListener mListener = new ActivityListener() {
		
		@Override
		public void renameRemoteFolderFinished(Account account) {
			// Writes the new name into the tagged row only when a row is tagged and both names are
			// non-empty, so the list already shows the new title before the reload finishes.
			if (tagPosition >= 0 && !tagFoldername.equals("") && !tagTitle.equals("")) {
				listItems.get(tagPosition).put("foldername", tagFoldername);
				listItems.get(tagPosition).put("title", tagTitle);
			}
			// Runs on mHandler's looper, i.e. the thread that created the adapter, because the
			// Handler binds to that thread's Looper when the field is initialised.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					try {
						Preferences pref = Preferences.getPreferences(context);
						Log.e("tagPosition", String.valueOf(tagPosition));
						// Looks up the account by the tagged row's uuid, so tagPosition must still
						// point at the renamed row when this runnable runs.
						Account mAccount = pref.getAccount((String) listItems.get(tagPosition).get("uuid"));
						if (mAccount != null) {
							IMessagingController mc = IMessagingControllerFactory.create(mAccount, ThinkMailSDKManager.instance.getApplication());
							if (mc == null) {
								return;
							}
							// Asks for a refreshed folder list; the results go to
							// accountFloders.mListener, not to this adapter.
							mc.listFolders(mAccount, true, accountFloders.mListener);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Skipped when the controller is null because of the early return above, but
					// still reached after a caught exception.
					notifyDataSetChanged();
				}
			});
			UICommon.showShortToast(TipType.info, context.getString(R.string.remote_folder_rename_success), 0);
			// Clears the pending name so a later callback cannot write a stale name into
			// listItems.
			tagFoldername = "";
			tagTitle = "";
			super.renameRemoteFolderFinished(account);
		}
		
		@Override
		public void renameRemoteFolderFailed(Account account, String message) {
			UICommon.showShortToast(TipType.error, message, 0);
			tagFoldername = "";
			tagTitle = "";
			super.renameRemoteFolderFailed(account, message);
		}
		
		@Override
		public void deleteRemoteFolderFinished(Account account, long id, int type) {
			//联系人文件夹删除后 清除邮件上的对应标签
			if (5 == type) {
				try {
					LocalStore localStore = account.getLocalStore();
					localStore.removeMessagesLabel(id);
				} catch (Exception e1) {
				}
			}
			// The reload reads the tagged row's uuid before tagPosition is reset at the end, so
			// the reset must stay after the lookup.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					Preferences pref = Preferences.getPreferences(context);
					Account mAccount = pref.getAccount((String) listItems.get(tagPosition).get("uuid"));
					if (mAccount != null) {
						IMessagingController mc = IMessagingControllerFactory.create(mAccount, ThinkMailSDKManager.instance.getApplication());
						if (mc == null) {
							return;
						}
						mc.listFolders(mAccount, true, accountFloders.mListener);
					}
					tagPosition = -1;
				}
			});
			UICommon.showShortToast(TipType.info, context.getString(com.evledex.thinkmail.R.string.remote_folder_delete_success), 0);
			super.deleteRemoteFolderFinished(account, id, type);
		}
		
		@Override
		public void deleteRemoteFolderFailed(Account account, String message) {
			UICommon.showShortToast(TipType.error, message, 0);
			tagPosition = -1;
			super.deleteRemoteFolderFailed(account, message);
		}
	};
	
	/**
	 * Row view holder stored with setTag, so recycled rows skip the findViewById calls.
	 */
	public final class ListItemView{                //自定义控件集合  
        public CheckBox iconCk;    
        public TextView title;
        public RelativeLayout singlfolderlayout;
        public ImageView checkBtn;
   }  

	/**
	 * fn is the name of the folder currently open; the popup offers no rename or delete for it.
	 */
	public SingleFolderAdapter(Context context,
			List<Map<String, Object>> listItems,AccountFloders accountFloders, String fn) {
		super();
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
		this.accountFloders=accountFloders;
		currentFoledername=fn;
	}

	@Override
	public int getCount() {
		totalSize = listItems.size();
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The account is resolved per row from the map's uuid, so rows from different accounts can
		// share this adapter.
		final Preferences pref = Preferences.getPreferences(context);
		final Map<String, Object> folderinfo=listItems.get(position);
		final Account mAccount=pref.getAccount((String)folderinfo.get("uuid"));
		ListItemView listItemView = null;
		
		if(convertView == null){  
			listItemView = new ListItemView();
	
		convertView = listContainer.inflate(R.layout.single_folder_info, null);
		
		// The height goes through px2dip here and is turned back with dip2px inside
		// setContainerViewHeight.
		setContainerViewHeight(UICommon.px2dip(context, 110),convertView,context);
		
		listItemView.iconCk = (CheckBox)convertView.findViewById(R.id.iconimage);
		listItemView.singlfolderlayout =(RelativeLayout) convertView.findViewById(R.id.singlfolderlayout);
		listItemView.title = (TextView)convertView.findViewById(R.id.title);  
		listItemView.checkBtn = (ImageView) convertView.findViewById(R.id.checkBtn);
		
	    convertView.setTag(listItemView);    
		}else{  
			listItemView = (ListItemView)convertView.getTag();    
		}  
		String title = LibCommon.replaceFolderNameFor139Folder((String)listItems.get(position).get("title"));
		listItemView.title.setText(title); 
		String strChecked = (String)listItems.get(position).get("checked");
		String foldername = (String)listItems.get(position).get("foldername");

		// Every map needs a non-null "foldername"; other folders also need a non-null "checked".
		// For the attachment and to-do folders the box shows the account flag, where 0 means shown
		// and ticks the box.
		if (foldername.equals(FolderInfoHolder.ATTACHMENT_FOLDER_NAME)) {
			if (mAccount.isHideAttachmentFolder(pref) == 0) {
				listItemView.iconCk.setChecked(true);
			} else {
				listItemView.iconCk.setChecked(false);
			}
		} else if (foldername.equals("待办任务")) {
			if (mAccount.isHideTodoFolder(pref) == 0) {
				listItemView.iconCk.setChecked(true);
			} else {
				listItemView.iconCk.setChecked(false);
			}
		} else if (strChecked.equalsIgnoreCase("true")) {
			listItemView.iconCk.setChecked(true);
		} else {
			listItemView.iconCk.setChecked(false);
		}
		
		 // The listener is set again on each bind, so it captures this position's map, account and
		 // strChecked. After the click, notifyDataSetChanged rebinds the row with the new value.
		 listItemView.iconCk.setOnClickListener(new OnClickListener() {    
			@Override
			public void onClick(View arg0) {
				try {
					LocalStore localStore = mAccount.getLocalStore();
					String name = (String) folderinfo.get("foldername");
					LocalFolder folder = localStore.getFolder(name);
					//附件和待办文件夹只切换账户里的隐藏标记,显示级别保持FIRST_CLASS
					if (name.equals(FolderInfoHolder.ATTACHMENT_FOLDER_NAME)) {
						if (mAccount.isHideAttachmentFolder(pref) == 0) {
							folder.setDisplayClass(FolderClass.FIRST_CLASS);
							folderinfo.put("checked","false");
							mAccount.setIsHideAttachmentFolder(1, pref);
						}else{
							folder.setDisplayClass(FolderClass.FIRST_CLASS);
							folderinfo.put("checked","true");
							mAccount.setIsHideAttachmentFolder(0, pref);
						}
					}else if (name.equals("待办任务")) {
						if (mAccount.isHideTodoFolder(pref) == 0) {
							folder.setDisplayClass(FolderClass.FIRST_CLASS);
							folderinfo.put("checked", "false");
							mAccount.setIsHideTodoFolder(1, pref);
						} else {
							folder.setDisplayClass(FolderClass.FIRST_CLASS);
							folderinfo.put("checked", "true");
							mAccount.setIsHideTodoFolder(0, pref);
						}
					} else {
						// Flips based on the value captured at bind time: "false" becomes
						// FIRST_CLASS with "true"; any other value becomes HIDE with "false".
						if (strChecked.equalsIgnoreCase("false")) {
							folder.setDisplayClass(FolderClass.FIRST_CLASS);
							folderinfo.put("checked", "true");
						} else {
							folder.setDisplayClass(FolderClass.HIDE);
							folderinfo.put("checked", "false");
						}
					}
										
					// save persists the new display class; the refresh then redraws the checkbox
					// from the updated map or account flag.
					folder.save();
					notifyDataSetChanged();
				} catch (MessagingException e) {
					e.printStackTrace();
				}				
			}
        });
		 
		 /*更多按钮 弹出菜单*/
		 listItemView.checkBtn.setOnClickListener(new OnClickListener() {
			 
			@Override
			public void onClick(View v) {

				// Shows the pressed icon; the popup's dismiss listener puts the normal icon back.
				setImgBackground((ImageView) v, true, context);

				initPopuptWindow(v, position);
			}
		});
		 
		return convertView;
	}

	
	
	/**点击条目的更多按钮 弹出 隐藏/显示 重命名 删除 的PopupWindow
	 * @param view
	 * @param position
	 */
	private void initPopuptWindow(final View view, final int position) {

		// The account and map are resolved again here, so the menu reflects the row's state when
		// the popup opens.
		final Preferences pref = Preferences.getPreferences(context);
		final Map<String, Object> folderinfo=listItems.get(position);
		final Account mAccount=pref.getAccount((String)folderinfo.get("uuid"));
		
		mPopupWindowListView = new ListView(context);
		mPopupWindowListView.setDivider(context.getResources().getDrawable(
						R.color.divide_color));
		mPopupWindowListView.setDividerHeight(1);// 设置分隔符高度
		// The list starts as show/rename/delete; index 0 is then replaced with hide or show to
		// match the row's current state.
		final List<String> dataList = new ArrayList<String>();
		dataList.add("显示");
		dataList.add("重命名");
		dataList.add("删除");
		
		String strChecked = (String) listItems.get(position).get("checked");
		String foldername = (String) listItems.get(position).get("foldername");
		
		dataList.remove(0);
		if (foldername.equals(FolderInfoHolder.ATTACHMENT_FOLDER_NAME)) {
			if (mAccount.isHideAttachmentFolder(pref) == 0) {
				dataList.add(0,"隐藏");
			} else {
				dataList.add(0,"显示");
			}

		} else if (foldername.equals("待办任务")) {
			if (mAccount.isHideTodoFolder(pref) == 0) {
				dataList.add(0, "隐藏");
			} else {
				dataList.add(0, "显示");
			}
		} else {
			if (strChecked.equalsIgnoreCase("true")) {
				dataList.add(0, "隐藏");
			} else {
				dataList.add(0, "显示");
			}
		}
		
		
		//系统文件夹和当前文件夹不能重命名和删除
		if (foldername != null && !foldername.equals("")&&(foldername.equals("STAR_FOLDER")||foldername.equals(mAccount.getTrashFolderName())||foldername.equals(mAccount.getSentFolderName())||foldername.equals(mAccount.getDraftsFolderName())|| foldername.equals("VIP_FOLDER")||foldername.equals(FolderInfoHolder.ATTACHMENT_FOLDER_NAME)||foldername.equals("待办任务" )||(currentFoledername!=null&&foldername.equals(currentFoledername)))) {
			dataList.remove(1);
			dataList.remove(1);
		}
		
		mPopupWindowListView.setAdapter(new ArrayAdapter<String>(context,
				R.layout.message_view_spinner_dropdown_item, R.id.content,
				dataList));
		
		mPopupWindowListView.setFocusable(true);
		mPopupWindowListView.setFocusableInTouchMode(true);

		mPopupWindowListView.setOnItemClickListener(new OnItemClickListener() {
			// Fields of this listener, so the dialog button handlers can reach the dialog and
			// folder name after onItemClick returns. Case 2 declares a local ccd that shadows this
			// field.
			CustomInputDialog ccd;
			String foldername="";
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int menuPosition, long arg3) {
				
				mPopupWindow.dismiss();
				// Cases follow the dataList indices: 0 hide/show, 1 rename, 2 delete.
				switch (menuPosition) {
				
				case 0: 
					try {
						LocalStore localStore = mAccount.getLocalStore();
						String name = (String) folderinfo.get("foldername");
						LocalFolder folder = localStore.getFolder(name);

						if (name.equals(FolderInfoHolder.ATTACHMENT_FOLDER_NAME)) {
							if (mAccount.isHideAttachmentFolder(pref) == 0) {

								folder.setDisplayClass(FolderClass.FIRST_CLASS);
								folderinfo.put("checked", "false");
								mAccount.setIsHideAttachmentFolder(1, pref);

							} else {

								folder.setDisplayClass(FolderClass.FIRST_CLASS);
								folderinfo.put("checked", "true");
								mAccount.setIsHideAttachmentFolder(0, pref);
							}

						} else if (name.equals("待办任务")) {
							if (mAccount.isHideTodoFolder(pref) == 0) {

								folder.setDisplayClass(FolderClass.FIRST_CLASS);
								folderinfo.put("checked", "false");
								mAccount.setIsHideTodoFolder(1, pref);

							} else {

								folder.setDisplayClass(FolderClass.FIRST_CLASS);
								folderinfo.put("checked", "true");
								mAccount.setIsHideTodoFolder(0, pref);
							}
						} else {
							// Uses strChecked as read when the popup opened, which is the state
							// the menu label showed.
							if (strChecked.equalsIgnoreCase("false")) {
								folder.setDisplayClass(FolderClass.FIRST_CLASS);
								folderinfo.put("checked", "true");
							} else {

								folder.setDisplayClass(FolderClass.HIDE);
								folderinfo.put("checked", "false");
							}

						}

						folder.save();
						notifyDataSetChanged();

						

					} catch (MessagingException e) {

						e.printStackTrace();
					}

					break;
				case 1:
					// Set as soon as rename is chosen, before the dialog is confirmed, so the
					// rename callbacks can find this row.
					tagPosition = position ;
					String fordlerName = (String)listItems.get(position).get("foldername") ;
					//重命名
					ccd = new CustomInputDialog(context, new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ccd.dismiss();
						}
					},new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String inputText = ccd.getInputText();
							foldername= (String)listItems.get(position).get("foldername");
							
							// An empty name only shows a warning and leaves the dialog open; any
							// other input closes it before validation.
							if (TextUtils.isEmpty(inputText)) {
								UICommon.showShortToast(TipType.warn, R.string.empty_folder_name, 0);
								
								
							} else {
								ccd.dismiss();
								
								// An invalid name shows its own warning inside
								// chechInputFolerName, and no request is sent.
								if (chechInputFolerName(inputText)) {
									// Set before the request so renameRemoteFolderFinished can
									// write the new name and title back into the row.
									tagFoldername = inputText;
									tagTitle = inputText;
									IMessagingController mc = IMessagingControllerFactory.create(mAccount, ThinkMailSDKManager.instance.getApplication());
									if (null != mc) {
										mc.renameRemoteFolder(mAccount,
												mListener, foldername,inputText);
									}

								}
							}
						}
					}, context.getString(R.string.please_input_folder_name), 
					context.getString(com.evledex.thinkmail.R.string.cancel_action), 
					context.getString(com.evledex.thinkmail.R.string.okay_action), 10, true);
					ccd.show();
					ccd.setInputText(fordlerName);
					// Posting delays the keyboard toggle until after show() and setInputText have
					// been handled, so it applies to the visible dialog.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
								
							InputMethodManager imm = (InputMethodManager) ThinkMailSDKManager.instance.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						}
					});	
					mPopupWindow.dismiss();
					break;
				case 2:
					//删除
					
					foldername = (String)listItems.get(position).get("foldername") ;
					
					// The cancel handler does nothing itself.
					CustomContentDialog ccd = new CustomContentDialog(context, new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					}, new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							tagPosition = position ;//被点击的listItems 里的index 请求成功后 拿来找到并更新listItems的值
							// The type defaults to 3 (mail folder). It becomes 5 only when the
							// local folder loads and reports type 5; any lookup failure keeps 3.
							IMessagingController mc = IMessagingControllerFactory.create(mAccount, ThinkMailSDKManager.instance.getApplication());
							//需要判断 当前文件夹类型是邮件还是联系人再做删除
							//删除邮件文件夹请求type为3 删除联系人文件夹请求type为5
							int type = 3 ;
							try {
								//拿到即将删除的文件夹,判断真实类型
								FolderInfoHolder localfolder = getFolder(context, foldername, mAccount);
								if (null != localfolder && null != localfolder.folder && 5 == localfolder.folder.getType()) {
									type = 5;
								}
							} catch (Exception e) {
							}

							if (null != mc) {
								mc.deleteRemoteFolder(mAccount, mListener, foldername, type);
							}
						}
					}, String.format(context.getString(R.string.remove_folder_tip), StringUtils.spliteLastFolderSubName(LibCommon.replaceFolderNameFor139Folder(foldername))), 
							context.getString(com.evledex.thinkmail.R.string.cancel_action),
							context.getString(R.string.confirm));
					ccd.show();
					mPopupWindow.dismiss();
					break;
				}
				
			}
		});
		// 150dp wide. The true argument plus the background drawable let taps outside the popup
		// dismiss it.
		mPopupWindow = new PopupWindow(mPopupWindowListView,
				UICommon.dip2px(context, 150), LayoutParams.WRAP_CONTENT, true);
		

		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.bg_message_view_popup));

		mPopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				setImgBackground((ImageView) view, false, context);
			}
		});
		// Anchored directly below the more button that was tapped.
		mPopupWindow.showAsDropDown(view);
	}
	
	/**
	 * 根据文件夹名称获取文件夹
	 *
	 * @param context 上下文
	 * @param folder 文件夹名称
	 * @param account 账户
	 * @return FolderInfoHolder 返回文件夹对象
	 */
	final FolderInfoHolder getFolder(Context context, String folder, Account account) {
		// Opens the folder read-only just long enough to build the holder; finally closes it on
		// both success and failure. Any exception yields null.
		LocalFolder localFolder = null;
		try {
			LocalStore localStore = account.getLocalStore();
			localFolder = localStore.getFolder(folder);
			localFolder.open(Folder.OpenMode.READ_ONLY);
			return new FolderInfoHolder(context, localFolder, account);
		} catch (Exception e) {
		} finally {
			if (localFolder != null) {
				localFolder.close();
			}
		}

		return null;
	}
	/**
	 * The field initialiser runs on the thread that constructs the adapter, which fixes the looper
	 * every posted runnable uses.
	 */
	FolderListHandler mHandler = new FolderListHandler() ;

	/**
	 * Returns false and shows a warning when the name contains any listed character, full-width
	 * parentheses included; e.g. "a.b" fails, "Work" passes. Emptiness is checked by the caller.
	 */
	final boolean chechInputFolerName(String input) {
		boolean vaild = true;
		if (input.contains("/") || input.contains(",") || input.contains("%") || input.contains("'")
				|| input.contains("\"") || input.contains(";")
				|| input.contains("|") || input.contains("&")
				|| input.contains(".") || input.contains("*")
				|| input.contains("\\") || input.contains("(")
				|| input.contains("（") || input.contains(")")
				|| input.contains("）")) {
			
			UICommon.showShortToast(TipType.warn,
					String.format(context.getString(R.string.valid_folder_name_input), "/ \" , % ' ; | & . * \\ （） ()"), 0);
			vaild = false;
		}
		return vaild;
	}
	/**切换更多按钮的按下和正常图标*/
	private void setImgBackground(ImageView img, boolean bool, Context context) {
		if (bool) {
			img.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ic_btn_more_press));
		} else {
			img.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ic_btn_more));
		}
	}
	/**
	 * height is in dip; AbsListView.LayoutParams is used because the row is a child of a list
	 * view.
	 */
	private void setContainerViewHeight(int height,View convertView,Context context){
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = UICommon.dip2px(context, height);
		convertView.setLayoutParams(lp);
	}

	/**
	 * Adds no behaviour; it is used only to post runnables to its looper.
	 */
	class FolderListHandler extends Handler {
		
	}
}
