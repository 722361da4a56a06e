package com.evledex.thinkmail.ui.thread;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.EvtLogUtil;
import com.evledex.thinkmail.lib.FolderInfoHolder;
import com.evledex.thinkmail.lib.MessageReference;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.httpmail.HttpMailController;
import com.evledex.thinkmail.lib.httpmail.control.BaseRequestControl;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.ui.FolderList;
import com.evledex.thinkmail.ui.MessageListManager;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.setting.AccountLabels;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.slide.FolderListFragmentListener;
import com.evledex.thinkmail.ui.slide.SlideMessageListFragment;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.CustomActionbarView;
import com.suning.SNEmail.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * @ClassName: ShowThreadActivity
 */
public class ShowThreadActivity extends ThinkMailBaseActivity implements
        FragmentManager.OnBackStackChangedListener {

    public static String TAG = "ShowThreadActivity";

    private static final int UPDATE_TODO_UNFINISH = 101;
    private static final int UPDATE_TODO_FINISH  = 100;
    private static final int UPDATE_TODO_RESET = 102;
    private static final int UPDATE_REMIND_SET = 200;
    private static final int UPDATE_UNTODO  = 500;

    /**
     * Label codes are sent only from the observers in onActivityResult; all three end in the same
     * refreshLabels call.
     */
    private static final int UPDATE_LABLES_SUCCESS = 400;
    private static final int UPDATE_LABLES_FAIL = 401;
    private static final int UPDATE_LABLES_CLEARED = 402;
    private static final int SET_REMIND = 300;
    /**
     * Flag codes come from refreshFlagListener and pick the yellow or gray flag icon.
     */
    private static final int UPDATE_FLAGS_YELLOW = 98;
    private static final int UPDATE_FLAGS_GRAY = 99;

    /**
     * Single-message mode passes the message through MessageListManager's static storage rather
     * than the intent, and onCreate reads it back with MessageListManager.getMsg(), so these
     * setters must run before the activity is created. Request code 1 is used for the result.
     */
    public static void openMessage(Activity acitivity,MessageReference mess,String foldername) {
    	Intent i = new Intent(acitivity, ShowThreadActivity.class);
    	i.putExtra("showThread",false);
    	i.putExtra("foldername", foldername);
    	MessageListManager.setMsgList(mess.preData);
    	MessageListManager.setData(mess, mess.clickIndex);
    	acitivity.startActivityForResult(i,1);
    	acitivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_scale);
    }
    
    /**
     * Thread mode puts everything in the intent: the thread id is taken from mess.threadId and the
     * reference travels as a Parcelable under the "prefrence" key that onCreate reads.
     */
    public static void openThread(Activity acitivity, String threadIdStr,MessageReference mess, int currentThreadPage) {
        Intent i = new Intent(acitivity, ShowThreadActivity.class); 
        i.putExtra("showThread", true);
        i.putExtra("threadId", mess.threadId);
        i.putExtra("currentThreadPage", currentThreadPage);
        i.putExtra("prefrence", mess);
        acitivity.startActivityForResult(i, 1);
        acitivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_scale);
    }

    private String threadId;
    private int currentThreadPage;
    ShowThreadMsgFragment1 mShowThreadMsgFragment;
    private MessageReference messageRefrence;
    public  CustomActionbarView mCustomTitleView;
    private boolean showThread;
    private String foldername;
    /**
     * Target description with keys uid, subject, uuid, fname, isthread and rootid, filled once in
     * onCreate; thread mode leaves uid and subject empty and single mode leaves rootid empty.
     */
    private HashMap<String,String> hashmap;
    protected MenuItem rdmenu;//提醒
    protected MenuItem todomenu;
    protected MenuItem flagmenu;
    private ArrayList<String> mids = new ArrayList<String>();
    private String successlabel = "";
    private ActionBar mActionBar;
    
    /**
     * Posts a code instead of changing flagmenu directly, so the icon update runs on the looper
     * that updateHandler was created on, which is the thread that constructed the activity.
     */
    ShowThreadMsgFragment1.RefreshFlagListener refreshFlagListener  = new ShowThreadMsgFragment1.RefreshFlagListener() {
		
		@Override
		public void onRefreshFlag(boolean flagged) {
			if(flagged){
				updateHandler.sendEmptyMessage(UPDATE_FLAGS_YELLOW);
			}else{
				updateHandler.sendEmptyMessage(UPDATE_FLAGS_GRAY);
			}
		}
	};
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // Read before initializeActionBar, which uses showThread to choose the title.
        showThread = getIntent().getBooleanExtra("showThread",false);
        initializeActionBar();
        foldername = getIntent().getStringExtra("foldername");
        hashmap = new HashMap<String, String>();
        if (showThread) {
        	setTitle(R.string.thread_title);
            threadId = getIntent().getStringExtra("threadId");
            currentThreadPage = getIntent().getIntExtra("currentThreadPage", 0);
            messageRefrence = getIntent().getParcelableExtra("prefrence");
            mShowThreadMsgFragment = ShowThreadMsgFragment1.newThreadInstance(threadId, messageRefrence,currentThreadPage);
            // Thread mode has no single uid or subject, so those keys hold empty strings and the
            // thread id is sent as rootid.
            hashmap.put("uid", "");
            hashmap.put("subject", "");
            hashmap.put("uuid", messageRefrence.accountUuid);
            hashmap.put("fname", foldername);
            hashmap.put("isthread", "true");
            hashmap.put("rootid", threadId);
        } else {
        	setTitle("");   
        	// Relies on openMessage having stored the message in MessageListManager beforehand.
        	messageRefrence = MessageListManager.getMsg();
        	mShowThreadMsgFragment = ShowThreadMsgFragment1.newSingMessageInstance(messageRefrence,foldername);
            hashmap.put("uid", messageRefrence.uid);
            hashmap.put("subject", messageRefrence.subject);
            hashmap.put("uuid", messageRefrence.accountUuid);
            hashmap.put("fname", foldername);
            hashmap.put("isthread", "false");
            hashmap.put("rootid", "");
        }
        
        // Listeners are attached to the fragment object here; the committed transaction runs
        // later, so both are in place before the fragment is added.
        mShowThreadMsgFragment.setShowThreadFragmentListener(mShowThreadFragmentListener);
        // commitAllowingStateLoss lets the transaction go ahead even after the state has been
        // saved, at the cost of losing it if the activity is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mShowThreadMsgFragment).commitAllowingStateLoss();
        mShowThreadMsgFragment.setRefreshFlagListener(refreshFlagListener);
    }

    
    
	public void initializeActionBar() {
    	mActionBar = getSupportActionBar();
        mCustomTitleView = new CustomActionbarView(this,CustomActionbarView.ActionbarType.TYPE_HOME_TITLE);
        mCustomTitleView.setHomeClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
				
			}
		});
        
        // The back arrow drawable follows the global theme: purple for the purple theme and blue
        // for every other one.
        if (Common.THEME_COLOR == R.style.theme_purple)
        {
            mCustomTitleView.setHomeDrawable(R.drawable.ic_action_back_purple_selector);
        }
        else
        {
            mCustomTitleView.setHomeDrawable(R.drawable.ic_action_back_blue_selector);
        }
        mCustomTitleView.setTitle(showThread ? getString(R.string.thread_title) : "");
        mActionBar.setCustomView(mCustomTitleView);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the slide-in animation that the launchers start.
        overridePendingTransition(R.anim.in_from_left_scale,R.anim.out_to_right);   
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu is shown but gets no items from
        // this method.
        return true;
    }
    
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home :
                onBackPressed();
                handled = true;
                break;
          
          case R.id.todo:
              int todoFlag = 1;
              String action_todo = item.getTitle().toString();
              if (action_todo.equalsIgnoreCase(getString(R.string.set_todo))) {
              	 todoFlag = 2;//待办
              } else if (action_todo.equalsIgnoreCase(getString(R.string.set_finishtodo))) {
              	 todoFlag = 1;
              }else{
            	  todoFlag = 1;
              }
              mShowThreadMsgFragment.doSetTodo(updateHandler, todoFlag, hashmap,mShowThreadMsgFragment.getAllMessage());
        	  handled = true;
        	  break;
        	  
        case R.id.move:
            mShowThreadMsgFragment.doMove();
            handled = true;
          	break;
          	
          // The screen closes right after the delete request, so the deleted content is not left
          // on view.
          case R.id.delete:
              mShowThreadMsgFragment.doDelete();
          	  handled = true;
          	  onBackPressed();
          	  break;
          	  
          case R.id.reminder:
          	  int remide = 1;
          	  String action_remind = item.getTitle().toString();
	          if (action_remind.equalsIgnoreCase(getString(R.string.cancel_reminder))) {
	          	remide = 0;
	          } else {
	          	remide = 1;
	          }
	          String title = todomenu.getTitle().toString();
	          if (title.equalsIgnoreCase(getString(R.string.set_todo))) {
	          	//非待办设置提醒
	          	mShowThreadMsgFragment.doSetReminder(updateHandler, remide);
	          } else {
	          	//待办设置提醒
	          	mShowThreadMsgFragment.doSetTodo(updateHandler, 3, hashmap,mShowThreadMsgFragment.getAllMessage());
	          }
          	 handled = true;
          	 break;
          	 
          // Collects the current label ids, each wrapped in semicolons: ids 5 and 7 give ";5;;7;".
          // Any exception during the lookup is swallowed and the screen opens with whatever was
          // gathered, which may be nothing. onActivityResult handles result code 600 with a "fids"
          // extra in this same format.
          case R.id.setlabel:
          	 Preferences prefs = Preferences.getPreferences(this);
          	 Account account = prefs.getCurrentAccount();
             String fids = "";
             try{
            	 LocalStore localStore = account.getLocalStore();
                 LocalStore.LocalFolder folder = localStore.getFolder(messageRefrence.folderName);
                 int fType = folder.getType();
     			 long fid = folder.getId();
     			 ArrayList<HashMap<String, String>> labels;
     			 if(showThread){
						// Integer.parseInt throws on a non-numeric thread id, which the catch
						// below absorbs.
						labels = localStore.getThreadMessageLabels(Integer.parseInt(threadId),fType,fid);
				  }else
					labels = localStore.getMessageLabel(messageRefrence.uid,fType,fid);
				  for(HashMap<String, String> labelinfo:labels){
					  fids += ";"+labelinfo.get("id")+";";
				  }
             }catch(Exception e){
            	 
             }
			 AccountLabels.actionLabelFloders(this,account.getUuid(),fids);
          	 handled = true;
          	 break;
          	 
        	// The fragment toggles the flag and reports the new state through refreshFlagListener,
        	// which updates the icon.
        	case R.id.flag://标记
	        	if(mShowThreadMsgFragment != null){
	        		mShowThreadMsgFragment.trigleFlageBtn();
	        	}
	        	
	        	handled = true;
	        	break;
          case R.id.canceltodo:
        	  mShowThreadMsgFragment.doCancelTodo(updateHandler);
        	  handled = true;
              break;
        }
        
        // Items not handled above, including ones with unknown ids, fall through to the base
        // class.
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }


	@Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackStackChanged() {
    }

  	/**
  	 * Groups messages by their source folder, skipping those already in the destination. If any
  	 * message is not move- or copy-capable, an error toast is shown and the whole batch stops
  	 * before any controller call. Example: A and B in Inbox and C in Sent, moved to Sent: C is
  	 * skipped and Inbox maps to [A, B], which goes to moveMessagesInThread. An empty list does
  	 * nothing.
  	 */
  	private void copyOrMove(List<com.evledex.thinkmail.lib.mail.Message> messages, String destination,
			final SlideMessageListFragment.FolderOperation operation) {
		final IMessagingController mController = IMessagingControllerFactory
				.create(mShowThreadMsgFragment.getAccount(), ThinkMailSDKManager.instance.getApplication());
		Map<String, List<com.evledex.thinkmail.lib.mail.Message>> folderMap = new HashMap<String, List<com.evledex.thinkmail.lib.mail.Message>>();

		for (com.evledex.thinkmail.lib.mail.Message message : messages) {
			if (((operation == SlideMessageListFragment.FolderOperation.MOVE) && !mController
					.isMoveCapable(message))
					|| ((operation == SlideMessageListFragment.FolderOperation.COPY) && !mController
							.isCopyCapable(message))) {
				UICommon.showLongToast(TipType.error,
						getString(R.string.move_copy_cannot_copy_unsynced_message),
						Toast.LENGTH_SHORT);
				return;
			}
			String folderName = message.getFolder().getName();
			if (folderName.equals(destination)) {
				continue;
			}
			List<com.evledex.thinkmail.lib.mail.Message> outMessages = folderMap.get(folderName);
			if (outMessages == null) {
				outMessages = new ArrayList<com.evledex.thinkmail.lib.mail.Message>();
				folderMap.put(folderName, outMessages);
			}
			outMessages.add(message);
		}

		for (String folderName : folderMap.keySet()) {
			List<com.evledex.thinkmail.lib.mail.Message> outMessages = folderMap.get(folderName);
			// Every list in the map has at least one message, because a list is created only when
			// a message is added to it.
			Account account = outMessages.get(0).getFolder().getAccount();

			if (operation == SlideMessageListFragment.FolderOperation.MOVE) {
				// Batches of two or more use the thread variant; a single message uses the plain
				// call with a null listener.
				if (outMessages != null && outMessages.size() > 1)
					mController.moveMessagesInThread(account, folderName,
							outMessages, destination);
				else
					mController.moveMessages(account, folderName, outMessages,
							destination, null);
			} else {
				if (outMessages != null && outMessages.size() > 1)
					mController.copyMessagesInThread(account, folderName,
							outMessages, destination);
				else
					mController.copyMessages(account, folderName, outMessages,
							destination, null);
			}
		}
	}

    /**
     * Only doMoveMessageAfterSelectFolder does any work; the other callbacks are empty.
     */
    FolderListFragmentListener mFolderListFragmentListener  = new FolderListFragmentListener() {
        @Override
        public void openFolder(Account account, FolderInfoHolder folder) {
        }

		@Override
		public void doMoveMessageAfterSelectFolder(FolderInfoHolder desFolder) {
			// A null destination skips the move but still writes the log entry. With messages
			// present, the account of the first message records the destination as its last
			// selected folder before copyOrMove runs.
			String destFolderName = desFolder.name;
			List<com.evledex.thinkmail.lib.mail.Message> messages = mShowThreadMsgFragment.getToMoveMessagees();
			if(destFolderName != null){
				if(messages.size()>0){
					Account account= messages.get(0).getFolder().getAccount();
					account.setLastSelectedFolderName(destFolderName);
				}
				copyOrMove(messages, destFolderName, SlideMessageListFragment.FolderOperation.MOVE);
			}
			EvtLogUtil.writeLogToFile("doMoveMessageAfterSelectFolder", "doMoveMessageAfterSelectFolder", "ShowThreadActivity");
		}

		@Override
		public void onSwitchAccount(Account oldAccount, Account newAccount) {
			
			
		}

		@Override
		public void openLabelFolder(Account account, FolderInfoHolder folder) {
		}

		@Override
		public void openAttachment(Account account) {
			
		}

		@Override
		public void openFlagFolder(Account account, FolderInfoHolder folder) {
			
		}

		@Override
		public void switchThreadMode(Account account, FolderInfoHolder folder) {
			
		}

		@Override
		public void openTodoFolder(Account account, FolderInfoHolder folder) {
			
		}

		@Override
		public void openOutBoxFolder(Account account, FolderInfoHolder folder) {
			
		}
    };
    
    ShowThreadFragmentListener mShowThreadFragmentListener = new ShowThreadFragmentListener(){
		@Override
		public void onMoveMessage(Account account, Folder folder,
				List<com.evledex.thinkmail.lib.mail.Message> messageList) {
			// Packs the folder-chooser action, the source folder and the account into a Bundle.
			Bundle b = new Bundle();
			b.putInt("action", FolderList.ACTION_CHOOSE_FOLDER);
			b.putSerializable("folder", folder);
			b.putSerializable("account", account);
		}
    };
    
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructed the activity, and the observers below can post to it from any thread.
     */
    private Handler updateHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_FLAGS_YELLOW:
                	if(flagmenu != null){
                		flagmenu.setIcon(R.drawable.bg_flag_yellow);
                	}
                    break;
                case UPDATE_FLAGS_GRAY:
                	if(flagmenu != null){
                		flagmenu.setIcon(R.drawable.bg_flag_gray_black);
                	}
                    break;
                case UPDATE_TODO_UNFINISH:
                	todomenu.setIcon(R.drawable.todofinish);
                	todomenu.setTitle(getString(R.string.set_finishtodo));
                    break;
                    
                case UPDATE_TODO_FINISH:
                	todomenu.setIcon(R.drawable.settodo);
                	todomenu.setTitle(getString(R.string.set_todo));
                    break;
                case UPDATE_TODO_RESET:
                	todomenu.setIcon(R.drawable.settodo);
                	todomenu.setTitle(getString(R.string.set_todo));
                    break;
                case UPDATE_UNTODO:
                	todomenu.setIcon(R.drawable.untodo);
                	todomenu.setTitle(getString(R.string.set_todo));
                    break;
                // Reminder title changes here decide the value that the next tap on the reminder
                // item sends: cancel_reminder sends 0.
                case SET_REMIND:
                	rdmenu.setTitle(getString(R.string.set_reminder));
                    break;
                case UPDATE_REMIND_SET:
                	rdmenu.setTitle(getString(R.string.cancel_reminder));
                    break;
                // Success, failure and clearing all refresh, so the fragment redraws from whatever
                // the local store holds at that point.
                case UPDATE_LABLES_SUCCESS://更新所有的支持的标签成功
                	mShowThreadMsgFragment.refreshLabels();
                    break;
                case UPDATE_LABLES_FAIL:
                	mShowThreadMsgFragment.refreshLabels();
                    break;
                case UPDATE_LABLES_CLEARED:
                	mShowThreadMsgFragment.refreshLabels();
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Only result code 600 is handled here; every result still reaches super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	switch(resultCode){
				case 600:
					try{
						// Java's split drops trailing empty strings, so ";5;;7;" gives ["", "5",
						// "", "7"]; the empty entries are filtered out below.
						String[] labelinfos = intent.getStringExtra("fids").split(";");
						Preferences prefs = Preferences.getPreferences(this);
						final Account account = prefs.getCurrentAccount();
						final LocalStore localStore = account.getLocalStore();
						// Each result gets its own mids and successlabel, so callbacks still
						// pending from an earlier round keep working on their own sets.
						final ArrayList<String> mids = new ArrayList<String>();
						// A one-element array lets the inner observers append to the string, since
						// a captured local must be effectively final.
						final String[] successlabel = {""};
						if(showThread){
							// Thread mode labels every message of the thread in that folder;
							// Long.valueOf throws on a non-numeric thread id, which ends in the
							// outer catch.
							com.evledex.thinkmail.lib.mail.Message[] messages = account.getLocalStore().getMessagesInThread(Long.valueOf(threadId),messageRefrence.folderName);
					    	for(com.evledex.thinkmail.lib.mail.Message msg:messages){
					    		mids.add(msg.getUid());
					    	}
						}else{
							LocalStore.LocalFolder folder = localStore.getFolder(messageRefrence.folderName);
				            com.evledex.thinkmail.lib.mail.Message localMessage = folder.getMessage(messageRefrence.uid);
				            mids.add(localMessage.getUid());
						}
						// 3: remove the labels, 1: write a label
				    	HttpMailController.getInstance(ThinkMailSDKManager.instance.getApplication()).updateMessagesLabel(this, account, new Observer() {
							
							@Override
							public void update(Observable observable, Object data) {
								BaseRequestControl.Result result = (BaseRequestControl.Result) data;
								try {
									// Labels are written in two stages: after the server clears
									// them, the local labels for the same uids are cleared, and
									// then one write request is sent per chosen label.
									if(result.isSuc()){
								    	//先清空本地的标签，再从新添加
								    	if(mids != null && mids.size() > 0){
								    		// The clear runs only when there are uids, but the
								    		// label writes below are sent either way.
								    		localStore.clearMessagesLabel(mids);
								    		updateHandler.sendEmptyMessage(UPDATE_LABLES_CLEARED);
								    	}
										for (int i = 0; i < labelinfos.length; i++) {
											final String label = labelinfos[i];
											// Skips empty strings and the literal text "null" as
											// well as null entries.
											if(label != null && !label.equalsIgnoreCase("") && !label.equalsIgnoreCase("null")){
												HttpMailController.getInstance(ThinkMailSDKManager.instance.getApplication()).updateMessagesLabel(ShowThreadActivity.this, account, new Observer() {
													
													@Override
													public void update(Observable observable, Object data) {
														BaseRequestControl.Result result = (BaseRequestControl.Result) data;
														try {
															if(result.isSuc()){
															
																//保存成功
																successlabel[0] += ";"+label+";";
																
																localStore.updateMessagesLabel(mids,successlabel[0]);
																updateHandler.sendEmptyMessage(UPDATE_LABLES_SUCCESS);
															}else{//失败
																// A failed label leaves the labels already saved in
																// place and only triggers a refresh.
																updateHandler.sendEmptyMessage(UPDATE_LABLES_FAIL);
															}
														} catch (Exception e) {
															e.printStackTrace();
															updateHandler.sendEmptyMessage(UPDATE_LABLES_FAIL);
														}
													}
												}, 1, label, mids);
											}
										}
									} else {
										// If the clear fails, no label writes are sent.
										updateHandler.sendEmptyMessage(UPDATE_LABLES_FAIL);
									}
								} catch (Exception e) {
									e.printStackTrace();
									//更新失败
									updateHandler.sendEmptyMessage(UPDATE_LABLES_FAIL);
								}
							}
						}, 3, mids);
					  }catch(Exception e){
						  e.printStackTrace();
						  updateHandler.sendEmptyMessage(UPDATE_LABLES_FAIL);
					  }
					break;
	          	 }
    	super.onActivityResult(requestCode, resultCode, intent);
    }
    
}
