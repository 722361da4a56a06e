/*
 * Lists an account's folders with a shown or hidden check state, and lets the user create new
 * remote folders. onCreate finds the Account from the uuid extra, binds a SingleFolderAdapter to
 * folderinfos, and asks MessagingController to list folders, with results going to mListener. The
 * listener's listFolders filters and groups the folders, then rebuilds tempfolderinfos as one map
 * per row with title, foldername, uuid and checked keys. It then sends ACCOUNT_UPDATE_FOLDERS, and
 * the handler copies the rows into folderinfos and refreshes the adapter. Creating a folder goes
 * through an input dialog, name and count checks, then createRemoteFolder; its success callback
 * requests the listing again.
 */
package com.evledex.thinkmail.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Account.FolderMode;
import com.evledex.thinkmail.lib.FolderInfoHolder;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.Debug;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.controller.impl.MessagingController;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Folder.FolderClass;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.util.PingYinUtil;
import com.evledex.thinkmail.ui.ActivityListener;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.dialog.CustomInputDialog;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.suning.SNEmail.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AccountFloders extends ThinkMailBaseActivity {
    private SingleFolderAdapter mAdapter;
    private ListView accountfolderlistview;
    /**
     * Staging list filled by the listFolders callback. The adapter sees its rows only after the
     * handler copies them into folderinfos.
     */
    private List<Map<String, Object>> tempfolderinfos;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<Map<String, Object>> folderinfos;

    private Context context;

    /**
     * Message code that the listFolders callback sends to the handler to publish a rebuilt row
     * list.
     */
    private int ACCOUNT_UPDATE_FOLDERS = 3030;

    /**
     * Intent extra key for the account uuid, used by both actionAccountFloders and onCreate.
     */
    private static String accountUuid = "uuid";
    private Account mAccount;

    private static int REQUEST_CODE = 202;

    /**
     * Created with the activity, so it runs on the looper of the thread that builds the activity.
     * Swapping the staged rows in here keeps the adapter's list and notifyDataSetChanged on that
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ACCOUNT_UPDATE_FOLDERS) {
                folderinfos.clear();
                folderinfos.addAll(tempfolderinfos);
                mAdapter.notifyDataSetChanged();
            }
            super.handleMessage(msg);
        }
    };

    private CustomInputDialog inputDialog;
    /**
     * Number of custom folders from the latest listing, checked against the limit of 15 when
     * creating a folder. It stays 0 until the first listing arrives.
     */
    private int currentNewFolders;

    /**
     * Folder name from the "Name" extra, passed on to the adapter.
     */
    private String foldername;

    /**
     * The uuid should name an account known to Preferences, because onCreate looks the account up
     * with it.
     */
    public static void actionAccountFloders(Context context, String uuid, String foldername) {
        Intent i = new Intent(context, AccountFloders.class);
        i.putExtra(accountUuid, uuid);
        i.putExtra("Name", foldername);
        context.startActivity(i);
    }

    /**
     * 根据key获取对应的数据
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_folders);

        //设置标题
        setTitle(R.string.managefolder);

        context = this;
        Intent intent = getIntent();
        String uuid = intent.getStringExtra(accountUuid);
        foldername = intent.getStringExtra("Name");
        Preferences pref = Preferences.getPreferences(context);
        // This account is used by every later listing, menu check and folder-creation call on this
        // screen.
        mAccount = pref.getAccount(uuid);

        accountfolderlistview = (ListView) findViewById(R.id.accountfolderlistview);

        tempfolderinfos = new ArrayList<Map<String, Object>>();
        folderinfos = new ArrayList<Map<String, Object>>();

        // The adapter gets folderinfos itself, so the handler's in-place refill is what updates
        // the list view.
        mAdapter = new SingleFolderAdapter(context, folderinfos, this, foldername);
        accountfolderlistview.setAdapter(mAdapter);
        // First listing request; rows appear only after mListener.listFolders has built them and
        // the handler has published them.
        MessagingController.getInstance(ThinkMailSDKManager.instance.getApplication()).listFolders(mAccount, false, mListener);
    }

    /**
     * 按下物理返回按键事件
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left_scale, R.anim.out_to_right);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.manager_folder, menu);
        // Pop3协议的时候禁用掉添加文件夹的按钮
        try {
            // Any exception while reading the store uri is swallowed, and item visibility stays as
            // inflated.
            if(mAccount.getStoreUri().startsWith("pop3")) {
                menu.getItem(0).setVisible(false);
            } else {
                menu.getItem(0).setVisible(true);
            }
        } catch (Exception e) {
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 监听ActionBar左上角返回箭头的点击事件与新建文件夹的事件
     * 
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                //点击关闭当前界面
                finish();
                // Same exit animation as the back key, so both ways of leaving look alike.
                overridePendingTransition(R.anim.in_from_left_scale, R.anim.out_to_right);
                return true;
            case R.id.add_folder:
                // A new dialog is built on each tap. The first listener is the cancel action,
                // which closes the keyboard and dismisses. The second is the confirm action, which
                // validates and creates.
                inputDialog = new CustomInputDialog(this, new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        UICommon.closeInputMethod(AccountFloders.this);
                        inputDialog.dismiss();
                    }
                }, new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String inputText = inputDialog.getInputText();
                        // Empty input keeps the dialog open with a warning. Any other input closes
                        // it first, so every later refusal is a toast with the dialog already
                        // gone.
                        if (TextUtils.isEmpty(inputText)) {
                            UICommon.showShortToast(TipType.warn, R.string.empty_folder_name, 0);
                        } else {
                            UICommon.closeInputMethod(AccountFloders.this);
                            inputDialog.dismiss();
                            if (chechInputFolerName(inputText)) {
                                // Uses the count from the last listing. For example, with 15
                                // custom folders a new one is refused before any server call.
                                // Labels and the local attachment and to-do rows are not counted.
                                if (currentNewFolders >= 15) {
                                    UICommon.showShortToast(TipType.warn, "邮件夹新建不能超过15个", 0);
                                } else {
                                    // Compares the input with the exact foldername value of each
                                    // shown row; a match stops creation with a warning.
                                    if (folderinfos != null && folderinfos.size() > 0) {
                                        for (int i = 0; i < folderinfos.size(); i++) {
                                            if (inputDialog.getInputText().equals(folderinfos.get(i).get("foldername"))) {
                                                UICommon.showShortToast(TipType.warn, "输入的名称已存在", 0);
                                                return;
                                            }
                                        }
                                    }
                                    // If the factory returns null, creation stops with no message
                                    // to the user.
                                    IMessagingController mc = IMessagingControllerFactory.create(mAccount, ThinkMailSDKManager.instance.getApplication());
                                    if (mc == null) {
                                        return;
                                    }
                                    // The outcome comes back through mListener. Success requests
                                    // the folder list again; failure shows the returned text.
                                    mc.createRemoteFolder(mAccount, mListener, inputDialog.getInputText(), 0xff);
                                }
                            }
                        }
                    }
                }, getString(R.string.please_input_folder_name), getString(com.evledex.thinkmail.R.string.cancel_action),
                        getString(com.evledex.thinkmail.R.string.okay_action), 10, true);
                inputDialog.show();
                // Posted to the handler so it runs after show() has been handled. It then toggles
                // the soft keyboard for the dialog's input field.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) ThinkMailSDKManager.instance.getApplication().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns false and shows a warning listing the forbidden characters if the name contains any
     * of them, ASCII and full-width parentheses included. For example, "a.b" is refused for the
     * dot, while "Work" passes.
     */
    private boolean chechInputFolerName(String input) {
        if (input.contains("/") || input.contains(",") || input.contains("%") || input.contains("'") || input.contains("\"")
                || input.contains(";") || input.contains("|") || input.contains("&") || input.contains(".")
                || input.contains("*") || input.contains("\\") || input.contains("(") || input.contains("（")
                || input.contains(")") || input.contains("）")) {
            UICommon.showShortToast(
                    TipType.warn,
                    String.format(getString(R.string.valid_folder_name_input), "/ \" , % ' ; | & . * \\ （） ()"),
                    0);
            return false;
        }
        return true;
    }

    /**
     * Builds one row map per personal-namespace folder of the local store, in the same shape the
     * adapter reads. On a MessagingException it returns the rows built before the failure,
     * possibly none.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try {
            List<? extends Folder> inboxFolders = mAccount.getLocalStore().getPersonalNamespaces(false);
            LocalStore.LocalFolder[] folders = inboxFolders.toArray(new LocalStore.LocalFolder[0]);
            for (int i = 0; i < folders.length; i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                // Both regexes strip every parenthesised part, ASCII or full-width, from the
                // display name. For example, "Work (old)" becomes "Work " with the trailing space
                // kept.
                map.put("title",
                        FolderInfoHolder.getDisplayName(context, mAccount, folders[i].getName())
                                .replaceAll("\\(([^)]+)\\)", "").replaceAll("（([^）]+)）", ""));
                map.put("foldername", folders[i].getName());
                map.put("uuid", mAccount.getUuid());
                // Only FolderClass.HIDE gives an unchecked row; every other class is checked. The
                // value is stored as the string "true" or "false", not as a boolean.
                if (folders[i].getDisplayClass() == FolderClass.HIDE) {
                    map.put("checked", "false");
                } else {
                    map.put("checked", "true");
                }
                list.add(map);
            }
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * One callback object serves both the listing and the folder-creation calls. Each override
     * ends by calling the matching ActivityListener method.
     */
    ActivityListener mListener = new ActivityListener() {
        @Override
        public void createRemoteFolderFailed(Account acct, String totalString) {
            // Shows the failure text exactly as received.
            UICommon.showShortToast(TipType.info, totalString, Toast.LENGTH_SHORT);
            super.createRemoteFolderFailed(acct, totalString);
        }

        @Override
        public void createRemoteFolderFinished(Account acct) {
            // After a successful create, the list is requested again with true so the new folder
            // appears. When isOurHttpServer is false, a second listing request is made.
            if (mAccount != null) {
                IMessagingController mc = IMessagingControllerFactory.create(mAccount, ThinkMailSDKManager.instance.getApplication());
                if (mc == null) {
                    return;
                }
                mc.listFolders(mAccount, true, mListener);
                if (!LibCommon.isOurHttpServer(mAccount)) {
                    mc.listFolders(mAccount, true, mListener);
                }
            }
            UICommon.showShortToast(TipType.info, context.getString(R.string.remote_folder_create_success), Toast.LENGTH_SHORT);
            super.createRemoteFolderFinished(acct);
        }

        @Override
        public void listFolders(Account account, Folder[] folders) {
			// A listing for any other account is only passed on to the base class.
			if (!account.equals(mAccount)) {
				super.listFolders(account, folders);
				return;
			}

			try {

                boolean isHaveTodoFolder = false;
                List<FolderInfoHolder> newFolders = new LinkedList<FolderInfoHolder>();
                List<FolderInfoHolder> topFolders = new LinkedList<FolderInfoHolder>();
                List<FolderInfoHolder> labelFolders=new LinkedList<FolderInfoHolder>();
    			// Display rules: FIRST_CLASS mode keeps only first-class folders, and
    			// FIRST_AND_SECOND_CLASS keeps first and second class. NOT_SECOND_CLASS drops only
    			// second class. If refresh or reading the class throws, the folder is kept.
    			FolderMode aMode = account.getFolderDisplayMode();
                Preferences prefs = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication());
                for (Folder folder : folders) {
                	try {
                	    folder.refresh(prefs);
						FolderClass fMode = folder.getDisplayClass();
						
                    if ((aMode == FolderMode.FIRST_CLASS && fMode != FolderClass.FIRST_CLASS)
                            || (aMode == FolderMode.FIRST_AND_SECOND_CLASS &&
                            fMode != FolderClass.FIRST_CLASS && fMode != FolderClass.SECOND_CLASS)) {
                        continue;

                    }
						// NOT_SECOND_CLASS模式下不显示二级文件夹
						if (aMode == FolderMode.NOT_SECOND_CLASS
								&& fMode == FolderClass.SECOND_CLASS) {
							continue;
						}
                	} catch (MessagingException me) {
                        LogUtil.e("ThinkMail", "Couldn't get prefs to check for displayability of folder " + folder.getName(), me);
                	}

                    FolderInfoHolder holder = new FolderInfoHolder();
                    holder.name = folder.getName();
                    holder.folder = folder;

					// The unread count falls back to 0 on any failure, so an outbox whose count
					// cannot be read is treated as empty.
					int unreadMessageCount = 0;
					try {
						unreadMessageCount = folder.getUnreadMessageCount();
					} catch (Exception e) {
					}
					// An empty internal outbox and INBOX reach the empty branches and are never
					// added to a group. A purge_box folder, matched ignoring case, is skipped
					// outright.
					if (folder.getName() != null
                            && folder.getName().equals("THINKMAIL_INTERNAL_OUTBOX") && unreadMessageCount == 0) {
                        // 不显示空的发件箱
                    } else if (folder.getName() != null && folder.getName().equals("INBOX")) {
                        // 不显示收件箱
                    } else if (folder.getName() != null && folder.getName().equalsIgnoreCase("purge_box")) {
                        continue;
                    } else {

                        holder.populate(AccountFloders.this, folder, mAccount, unreadMessageCount);

                        // Top-group folders other than spam go to topFolders, and a to-do folder
                        // there also sets the flag. Outside the top group, the spam folder and the
                        // attachment folder are dropped. A to-do folder only sets the flag, and
                        // the rest split into labels and custom folders.
                        if (folder.isInTopGroup() && (!folder.getName().equals(mAccount.getSpamFolderName()))) {
                        	if(folder.getName().equals(FolderInfoHolder.ATTACHMENT_FOLDER_NAME)){
                        		// a to-do folder found earlier stays recorded
                        	}else{
								if (folder.getName().equals("TODO_FOLDER")
										|| folder.getName().equals("待办任务")) {
									isHaveTodoFolder = true;
								} else {
									// a to-do folder found earlier stays recorded
								}
                        	}
                            topFolders.add(holder);
                        } else if (!folder.getName().equals(mAccount.getSpamFolderName())) {
                        	if(folder.getName().equals(FolderInfoHolder.ATTACHMENT_FOLDER_NAME)){
                        		// a to-do folder found earlier stays recorded
                        	}else{
								if (folder.getName().equals("TODO_FOLDER")
										|| folder.getName().equals("待办任务")) {
									isHaveTodoFolder = true;
								} else {
                                    //区分标签和文件夹
                                    if (holder.folder.getType()==5) {
                                        labelFolders.add(holder);
                                    } else {
                                        newFolders.add(holder);
                                    }
								}
                            }
                        }
                    }
                }


                //记录自定义文件夹的数量
                Collections.sort(newFolders);
                // Counted after sorting but before labels and local rows are merged in, so only
                // real custom folders count toward the limit of 15.
                currentNewFolders=newFolders.size();
                //将标签放入全部文件夹中
                Collections.sort(labelFolders);
                // Labels go after the list's first row if that row is the attachment folder, and
                // otherwise at the front. For example, custom [A,B] with labels [L] becomes
                // [L,A,B].
                if (newFolders.size()>0 && newFolders.get(0).name.equalsIgnoreCase(FolderInfoHolder.ATTACHMENT_FOLDER_NAME)) {
                    newFolders.addAll(1,labelFolders);
                } else {
                    newFolders.addAll(0, labelFolders);
                }

                Collections.sort(topFolders);

                FolderInfoHolder attachFolder = new FolderInfoHolder();
                attachFolder.isForLocal=true;
                attachFolder.displayName=FolderInfoHolder.ATTACHMENT_FOLDER_NAME;
                attachFolder.name =FolderInfoHolder.ATTACHMENT_FOLDER_NAME;
                // The local attachment row always goes first and has no folder, so the row loop
                // later builds it from displayName. Example: [L,A,B] becomes [attach,L,A,B].
                newFolders.add(0, attachFolder);
                // 增加待办任务文件夹,已经存在或者特定邮箱类型的不增加
				if (LibCommon.isOurHttpServer(mAccount) && !isHaveTodoFolder
						&& !isHasTodoFolder(newFolders)
                        && !LibCommon.isSuNingMailType()) {
					FolderInfoHolder taskFolder = new FolderInfoHolder();
					taskFolder.isForLocal = true;
					taskFolder.displayName = "待办任务";
					taskFolder.name = "TODO_FOLDER";
                    if (newFolders.size() > 0
                            && newFolders.get(0).name
									.equalsIgnoreCase(FolderInfoHolder.ATTACHMENT_FOLDER_NAME)) {
						newFolders.add(1, taskFolder);
					} else {
						newFolders.add(0, taskFolder);
					}
				}
    			
                // Rows are rebuilt from scratch: top folders first, then newFolders in their
                // merged order.
                tempfolderinfos.clear();
    			for (FolderInfoHolder folderholder : topFolders) {
					Folder folder = null;
					try {
						folder = folderholder.folder;
						Map<String, Object> map = new HashMap<String, Object>();
						String displayName = FolderInfoHolder
								.getDisplayName(context, mAccount,
										folder.getName());
						map.put("title",
								displayName
										.replaceAll("\\(([^)]+)\\)", "")
										.replaceAll("（([^）]+)）", ""));
						map.put("foldername", folder.getName());
						map.put("uuid", mAccount.getUuid());
						if (folder.getDisplayClass() == FolderClass.HIDE) {
							map.put("checked", "false");
						} else {
							map.put("checked", "true");
						}
						tempfolderinfos.add(map);
					} catch (Exception me) {
						LogUtil.e("ThinkMail",
								"Couldn't get prefs to check for displayability of folder "
										+ folder.getName(), me);
					}
    			}
                for (FolderInfoHolder folderholder : newFolders) {
        			Folder folder = null;
    				try {
            			folder = folderholder.folder;
            			Map<String, Object> map = new HashMap<String, Object>();
                        // Real folders take their title and check state from the Folder. Local
                        // rows have a null folder and use displayName as both title and
                        // foldername.
                        if (folder != null) {
    					String displayName = FolderInfoHolder
    							.getDisplayName(context, mAccount,
    									folder.getName());
    					map.put("title",
    							displayName
    									.replaceAll("\\(([^)]+)\\)", "")
    									.replaceAll("（([^）]+)）", ""));
    					map.put("foldername", folder.getName());
    					map.put("uuid", mAccount.getUuid());
    					if (folder.getDisplayClass() == FolderClass.HIDE) {
    						map.put("checked", "false");
    					} else {
    						map.put("checked", "true");
    					}
                        } else {
                            String displayName = folderholder.displayName;
                            map.put("title",
                                    displayName
                                            .replaceAll("\\(([^)]+)\\)", "")
                                            .replaceAll("（([^）]+)）", ""));

                            map.put("foldername", displayName);
                            map.put("uuid", mAccount.getUuid());

                            // A synthetic row is unchecked when its own hide flag (attachment or
                            // to-do) is non-zero.
                            if ((FolderInfoHolder.ATTACHMENT_FOLDER_NAME.equals(folderholder.name)
                                    ? mAccount.isHideAttachmentFolder(prefs) : mAccount.isHideTodoFolder(prefs)) != 0) {
                                map.put("checked", "false");
                            } else {
                                map.put("checked", "true");
                            }

                        }
            			tempfolderinfos.add(map);
        			} catch (Exception me) {
                        LogUtil.e("ThinkMail", "Couldn't get prefs to check for displayability of folder " + folder.getName(), me);
        			}

        		}
    			// Sent only after all rows are staged. The base listFolders still runs even if
    			// building the rows fails.
    			Message msg = new Message();
    			msg.what = ACCOUNT_UPDATE_FOLDERS;
    			handler.sendMessage(msg);
            } catch (Exception e) {
                Debug.printStackTrace(e);
            }

            super.listFolders(account, folders);
        }

		// Splits the list into Han, letter, number and other groups by PingYinUtil checks on the
		// trimmed name. It joins the groups in that order and keeps the original order within each
		// group. Null or empty input is returned unchanged.
		private List<FolderInfoHolder> sortNewFolder(List<FolderInfoHolder> newfolders) {
			if (newfolders == null || newfolders.size() <= 0) {
				return newfolders;
			}
			List<FolderInfoHolder> newlist = new ArrayList<FolderInfoHolder>();
			List<FolderInfoHolder> isHanZi = new ArrayList<FolderInfoHolder>();
			List<FolderInfoHolder> isLetter = new ArrayList<FolderInfoHolder>();
			List<FolderInfoHolder> isNumber = new ArrayList<FolderInfoHolder>();
			List<FolderInfoHolder> isOthers = new ArrayList<FolderInfoHolder>();
			for (FolderInfoHolder info : newfolders) {
				if (PingYinUtil.isHanZi(info.name.trim())) {
					isHanZi.add(info);
					continue;
				}
				if (PingYinUtil.isLetter(info.name.trim())) {
					isLetter.add(info);
					continue;
				}
				if (PingYinUtil.isNumber(info.name.trim())) {
					isNumber.add(info);
					continue;
				}
				isOthers.add(info);
			}
			if (isHanZi != null && isHanZi.size() > 0) {
				newlist.addAll(isHanZi);
			}
			if (isLetter != null && isLetter.size() > 0) {
				newlist.addAll(isLetter);
			}
			if (isNumber != null && isNumber.size() > 0) {
				newlist.addAll(isNumber);
			}
			if (isOthers != null && isOthers.size() > 0) {
				newlist.addAll(isOthers);
			}
			return newlist;

		}

    };

    /**
     * Returns true as soon as any entry's display name equals the to-do name, ignoring case. A
     * null list, null entries and null names count as no match.
     */
    protected boolean isHasTodoFolder(List<FolderInfoHolder> newFolders) {
			boolean isHasTodoFolder = false;
			if (newFolders != null) {
				for (FolderInfoHolder info : newFolders) {
					if (info != null
							&& info.getDisplayName() != null
							&& info.getDisplayName().equalsIgnoreCase("待办任务")) {
						isHasTodoFolder = true;
						break;
					}
				}
			}
			return isHasTodoFolder;

		}

}
