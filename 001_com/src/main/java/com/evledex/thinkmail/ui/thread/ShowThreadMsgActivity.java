package com.evledex.thinkmail.ui.thread;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.evledex.pns.sdk.PushManager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.EvtLogUtil;
import com.evledex.thinkmail.lib.FolderInfoHolder;
import com.evledex.thinkmail.lib.MessageReference;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.controller.impl.MessagingController;
import com.evledex.thinkmail.lib.helper.Mail139SharedPreferences;
import com.evledex.thinkmail.lib.httpmail.HttpMailController;
import com.evledex.thinkmail.lib.httpmail.control.BaseRequestControl;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.provider.CloudAttachManager;
import com.evledex.thinkmail.lib.provider.CloudMsgManager;
import com.evledex.thinkmail.ui.FolderList;
import com.evledex.thinkmail.ui.MessageListManager;
import com.evledex.thinkmail.ui.setting.AccountLabels;
import com.evledex.thinkmail.ui.setting.AccountMoveFolder;
import com.evledex.thinkmail.ui.setup.AccountSetupBasics;
import com.evledex.thinkmail.ui.setup.RichmailStartActivity;
import com.evledex.thinkmail.ui.slide.BaseFragmentActivity;
import com.evledex.thinkmail.ui.slide.FolderListFragmentListener;
import com.evledex.thinkmail.ui.slide.SlideMessageListFragment;
import com.evledex.thinkmail.ui.util.OnClickAvoidForceListener;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.suning.SNEmail.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ShowThreadMsgActivity extends BaseFragmentActivity implements FragmentManager.OnBackStackChangedListener{
    /**
     * Used as the log text when a move is started from the folder menu.
     */
    public static String TAG = "ShowThreadMsgActivity";

    private TextView mTitleView;

    private ImageButton lastMsg;
    private ImageButton nextMsg;

    private View mMenuOurServerContainer;// 本地服务器操作按钮组容器
    private ImageButton mBackButton;
    private ImageButton mFlagButton;
    private ImageButton mToduButton;
    private ImageButton mMoreButton;
    private View mMenuOtherServerContainer;// 第三方邮箱操作按钮组容器
    private ImageButton mFlagOtherServerButton;
    private ImageButton mMoreOtherServerButton;
    private PopupWindow mMenuOurServerPopupWindow;//本地服务器菜单更多弹出菜单
    private TextView mSetLableTextView;
    private TextView mCancelTodoTextView;
    private TextView mSetOrCancelRemind;
    private TextView mMoveTextView;
    private TextView mDeleteTextView;
    private PopupWindow mMenuOtherServerPopupWindow;//第三方服务器菜单更多弹出菜单
    private TextView mMoveOtherServerText;
    private TextView mDeleteOtherServerTextView;
    private ListView mPopupWindowListView;

    private OnClickLabel labelClickReceiver;
    /**
     * Position of the shown reference inside msgRefs. It starts at the reference's currentCur and
     * is moved only by the previous and next buttons.
     */
    public int index=0;
    private ArrayList<String> mids=new ArrayList<String>();
    private String successlabel="";
    /**
     * Request parameters handed to doSetTodo. The keys uid, subject, uuid, fname, isthread and
     * rootid are rewritten each time a fragment is built, so they always describe the message or
     * thread on screen.
     */
    private HashMap<String, String> hashmap;
    private String threadId;
    private int currentThreadPage;
    private String mAccountUuid;
    /**
     * Selects thread queries (by threadId) or single-message queries (by messageRefrence.uid) in
     * every local-store lookup below.
     */
    private boolean showThread;
    private String foldername;
    /**
     * Taken from MessageListManager in sendMessageData and used as the list that previous and next
     * walk through.
     */
    private ArrayList<MessageReference> msgRefs;
    ShowThreadMsgFragment1 mShowThreadMsgFragment;
    protected FolderList mFolderListFragment;
    /**
     * Set to true only on the external-login path in onCreate. It must be set before initView
     * runs, because initView reads it to hide the previous and next buttons.
     */
    private boolean isHide=false;
    /**
     * The reference on screen. Its folderName and uid drive every local-store lookup, so it must
     * be set before initOptionsMenu runs.
     */
    private MessageReference messageRefrence;
    OnClickAvoidForceListener onClickListener=new OnClickAvoidForceListener() {
		
		@Override
		public void onClickAvoidForce(View v) {
			switch(v.getId()){
			case R.id.last_msg:
				// preIndex keeps the start position, so the walk can go back to it if no earlier
				// entry can be shown.
				int preIndex=index;
				index--;
				// Already at the first entry: the index is clamped to 0 and nothing is reloaded.
				if(index<0){
					index=0;
				}else{
					try{
						messageRefrence=msgRefs.get(index);
						// Walks backwards past entries with isInThread 1 and threadId "0". For
						// example, with index 3 and entries 2 and 1 matching that test, the walk
						// stops on 0 and shows it. If entries 2, 1 and 0 all match, the index
						// falls below 0, is reset to 3, and entry 3 is shown again.
						while(index>=0&&messageRefrence.isInThread==1&&messageRefrence.threadId.equalsIgnoreCase("0")){
							if(index>=0){
								index--;
							}
							if(index<0){
								index=preIndex;
								messageRefrence=msgRefs.get(index);
								break;
							}else{
								messageRefrence=msgRefs.get(index);
							}
						}
						if(index>=0){
							sendMessageIndexData(index);
						}else{
							index=0;
						}
					}catch(Exception e){
						// Errors from the list, for example an index out of range, are written to
						// the log file together with the list size and are not raised.
						EvtLogUtil.writeExceptionToFile(e, "msgRefs size:" + msgRefs.size());
					}					
				}
				break;
			case R.id.next_msg:
				// Moves forward. Running past the end clamps the index to the last entry without
				// reloading, so a second tap on the last message does nothing visible.
				index++;
				try{
				if(index>=msgRefs.size()){
					if(msgRefs.size()>0){
						index=msgRefs.size()-1;
					}
				}else{
					messageRefrence=msgRefs.get(index);
					// Skips entries the same way as the backward walk. With size 5, index 2, and
					// entries 3 and 4 skipped, the index reaches 5, is clamped to 4 below, and
					// nothing is reloaded.
					while(index<msgRefs.size()&&messageRefrence.isInThread==1&&messageRefrence.threadId.equalsIgnoreCase("0")){
						index++;
						if(index<msgRefs.size()){
							messageRefrence=msgRefs.get(index);
						}
					}
					if(index<msgRefs.size()){
						sendMessageIndexData(index);
					}else{
						if(msgRefs.size()>0){
							index=msgRefs.size()-1;
						}else{
							index=0;
						}
					}
				}
				}catch(Exception e){
					EvtLogUtil.writeExceptionToFile(e, "msgRefs size:" + msgRefs.size());
				}
				break;
			}
		}
	};

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.todo: {
				String title=v.getTag().toString();
				int requrtype;
				if(title.equalsIgnoreCase(getString(R.string.set_todo))){
					requrtype=2;
				}else if(title.equalsIgnoreCase(getString(R.string.set_finishtodo))){
					requrtype=1;
				}else{
					requrtype=1;
				}
				mShowThreadMsgFragment.doSetTodo(updateHandler,requrtype, hashmap,mShowThreadMsgFragment.getAllMessage());
				break;
			}
			case R.id.more: {
				// Refreshes the containers and the popup item texts from the local store before
				// the popup is shown, so the menu matches the current message.
				initOptionsMenu();
				mMenuOurServerPopupWindow.showAsDropDown(v);
				break;
			}
			case R.id.back:
				// Leaves the screen with the reverse slide animation from onBackPressed.
				onBackPressed();
				break;
			case R.id.flag:
				// The fragment can be null after onDestroy, so the flag toggle is skipped in that
				// case.
				if(mShowThreadMsgFragment!=null){
					mShowThreadMsgFragment.trigleFlageBtn();
				}
				break;
			case R.id.flag_otherserver:
				if(mShowThreadMsgFragment!=null){
					mShowThreadMsgFragment.trigleFlageBtn();
				}
				break;
			case R.id.more_otherserver: {
				initOptionsMenu();
				mMenuOtherServerPopupWindow.showAsDropDown(v);
				break;
			}
			default:
				break;
			}
		}
	};

	View.OnClickListener mMenuOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each popup item first dismisses both popups, so no popup stays on screen while the
			// action runs or the activity closes.
			switch (v.getId()) {
			case R.id.move:
				hiddenPopUpWindow();
				mShowThreadMsgFragment.doMove();
				break;
			case R.id.delete:
				hiddenPopUpWindow();
				// The screen is closed right after the delete request, because the shown message
				// is going away.
				mShowThreadMsgFragment.doDelete();
				onBackPressed();
				break;
			case R.id.move_otherServer:
				hiddenPopUpWindow();
				mShowThreadMsgFragment.doMove();
				break;
			case R.id.delete_otherServer:
				hiddenPopUpWindow();
				mShowThreadMsgFragment.doDelete();
				onBackPressed();
				break;
			case R.id.setLabel: {
				hiddenPopUpWindow();
				// Builds the ids of the labels already set, each wrapped as ";id;", for the label
				// picker. Label ids 4 and 7 give ";4;;7;". Any store error is swallowed and leaves
				// the string as it was, so the picker may open with an empty selection.
				Account account = Preferences.getPreferences(ShowThreadMsgActivity.this).getCurrentAccount();
				String labelinfo="";
				try{
					LocalStore localStore = account.getLocalStore();
					LocalStore.LocalFolder folders=localStore.getFolder(messageRefrence.folderName);
					int type=folders.getType();
					long folderid=folders.getId();
					ArrayList<HashMap<String, String>> infos=null;
					if(showThread){
						// In thread mode the labels of the whole thread are read. Otherwise only
						// the current message's labels are read, looked up by uid in the same
						// folder.
						infos=localStore.getThreadMessageLabels(Integer.parseInt(threadId), type, folderid);
					}else{
						infos=localStore.getMessageLabel(messageRefrence.uid,type,folderid);
					}
					for(HashMap<String, String> map:infos){
						labelinfo=labelinfo+";"+map.get("id")+";";
					}
				}catch(Exception e){
				}
				AccountLabels.actionLabelFloders(ShowThreadMsgActivity.this, account.getUuid(), labelinfo);
				break;
			}
			case R.id.cancelTodo:
				hiddenPopUpWindow();
				mShowThreadMsgFragment.doCancelTodo(updateHandler);
				break;
			case R.id.setOrCancelRemind: {
				hiddenPopUpWindow();
				// The popup item's own text decides the action: cancel_reminder means cancel (0),
				// and any other text means set (1).
				String title=mSetOrCancelRemind.getText().toString();
				int requrtype;
				if(title.equalsIgnoreCase(getString(R.string.cancel_reminder))){
					requrtype=0;
				}else{
					requrtype=1;
				}
				if (1 == requrtype) {// 设置提醒
					String todoTitle = mToduButton.getTag().toString();
					if (!todoTitle.equalsIgnoreCase(getString(R.string.set_todo))) {
						mShowThreadMsgFragment.doSetReminder(updateHandler, requrtype);
					} else {
						mShowThreadMsgFragment.doSetTodo(updateHandler, 3, hashmap, mShowThreadMsgFragment.getAllMessage());
					}
				} else {// 取消提醒
					mShowThreadMsgFragment.doSetReminder(updateHandler, requrtype);
				}
				break;
			}
			default:
				break;
			}
		}
	};

    /**
     * Opens a single message. The reference list and the preview list travel through
     * MessageListManager, not the Intent, and only the flags, the folder name and the first
     * reference are sent as extras. frist is read without a check on the following lines, so
     * callers pass a non-null reference.
     */
    public static void openMessage(Activity context, ArrayList<MessageReference> msgRefs, MessageReference frist, String currentFolder) {
        Intent i = new Intent(context, ShowThreadMsgActivity.class);
        i.putExtra("showThread", false);
        i.putExtra("foldername", currentFolder);
        if(msgRefs!=null){
        	MessageListManager.setMsgRefsList(msgRefs);
        }
        if(frist!=null){
        	i.putExtra("prefrence", frist);
        }    
        // The preview list is stored on every open, so the preview always reflects the list the
        // user just tapped in.
        MessageListManager.setMsgList(frist.preData);	//每次点击邮件，都把MessageList保存到临时变量中,便于预览时使用
        MessageListManager.setData(frist,frist.clickIndex);
        context.startActivity(i);
        context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_scale);
    }

    /**
     * Opens a thread view. The threadId extra is taken from reference.threadId, so reference must
     * be non-null. currentThreadPage is stored for the fragment's thread paging.
     */
    public static void openThread(Activity context, ArrayList<MessageReference> msgRefs, String threadId, MessageReference reference,int currentThreadPage) {
        Intent i = new Intent(context, ShowThreadMsgActivity.class);
        i.putExtra("showThread", true);
        i.putExtra("threadId", reference.threadId);
        i.putExtra("currentThreadPage", currentThreadPage);
        i.putExtra("prefrence", reference);
        if(msgRefs!=null){
        	MessageListManager.setMsgRefsList(msgRefs);
        }

        if(reference!=null){
        	MessageListManager.setData(reference,reference.clickIndex);
        }
        context.startActivity(i);
        context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_scale);
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies to the views inflated
		// afterwards.
		setTheme(R.style.theme_blue);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_thread_content_frame);
		showThread = getIntent().getBooleanExtra("showThread", false);
		Bundle bundle1 = getIntent().getExtras();
		// External launch path: this runs only for the mail type that LibCommon reports as JS, and
		// only when extras exist. Every branch here that finishes the activity returns before
		// initView, so no views, popups or receiver are created. onDestroy and hiddenPopUpWindow
		// rely on their null checks for this case.
		if (LibCommon.isJSciqMailType() && bundle1 != null) {
			// isNotEmpty requires emailname, pwd and mid to be present and non-empty. Anything
			// else shows an error toast and closes the screen.
			if (isNotEmpty(bundle1)) {
				Account[] account = Preferences.getPreferences(this)
						.getAccounts();
				String uid = bundle1.getString("mid");
				String emailname = bundle1.getString("emailname");
				String pwd = bundle1.getString("pwd");
				String isFirstStartApp = Mail139SharedPreferences.getInstance().get(this, "isFirstStartApp");
				
				if (0 < account.length) {
					// isExistaccount returns "0" when no account description matches the email
					// name. It returns "1" when a description matches but the password differs,
					// and "2" when both match; the "2" case also sets mAccountUuid.
					String tag = isExistaccount(account, emailname, pwd);
					if (tag.equals("0")) {
						UICommon.showLongToast(TipType.info,
								"您尚未登录 ！", 0);
						AccountSetupBasics.actionNewAccount(this);
						finish();
						return;
					} else if (tag.equals("1")) {
						// A stored account with a wrong password is removed before the setup
						// screen opens, so the user logs in again from scratch.
						deleteAccount(selectAccount(account,
								bundle1.getString("emailname")));
						UICommon.showLongToast(TipType.info,
								"您的账户或密码有误，请重新登陆 ！", 0);
						AccountSetupBasics.actionNewAccount(this);
						finish();
						return;
					} else if (tag.equals("2")){
						// Builds a one-entry list for the message id given in the extras, placed
						// in INBOX of the matched account. It is stored through MessageListManager
						// so that sendMessageData picks it up, and the previous and next buttons
						// are hidden.
						ArrayList<MessageReference> messageRefs = new ArrayList<MessageReference>();
						MessageReference messageReference = new MessageReference();
						messageReference.uid = uid;
						messageReference.accountUuid = mAccountUuid;
						messageReference.folderName = "INBOX";
						messageRefs.add(messageReference);
						 MessageListManager.setData(messageReference,0);
						MessageListManager.setMsgList(messageRefs);
						isHide=true;
					}
				}else{
					// No accounts at all: the value stored under isFirstStartApp chooses between
					// the setup screen ("false") and the intro screen. The intro branch stores
					// "false", so later launches go to setup.
					if(isFirstStartApp.equals("false")){
						UICommon.showLongToast(TipType.info,
								"您尚未登录 ！", 0);
						AccountSetupBasics.actionNewAccount(this);
					}else{
						UICommon.showLongToast(TipType.info,
								"首次使用会有引导动画 ！", 0);
						Mail139SharedPreferences.getInstance().put(this, "isFirstStartApp", "false");
						RichmailStartActivity.actionNewRichmailStartActivity(this);
					}
					finish();
					return;
				}
			} else {
				UICommon.showLongToast(TipType.error, "参数传递错误！",
						0);
				finish();
				return;
			}
		}
		// The order is needed. initView and both popup builders must run before sendMessageData,
		// because sendMessageData calls initOptionsMenu, which touches the containers, buttons and
		// popup text views. The hashmap must exist before sendMessageData writes into it.
		initView();
		initMenuOurServerPopupWindow();
		initMenuOtherServerPopupWindow();
		foldername = getIntent().getStringExtra("foldername");
		hashmap = new HashMap<String, String>();
		sendMessageData();
		// Any broadcast with action "android.action.broadcast" opens the label picker for the
		// folder and uid it carries. It is unregistered in onDestroy.
		labelClickReceiver = new OnClickLabel();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.action.broadcast");
		registerReceiver(labelClickReceiver, filter);
	}
    
    @Override
	protected void onDestroy() {
		isHide=false;
		// The receiver is null when onCreate finished early, and unregistering a receiver that was
		// never registered would throw.
		if(labelClickReceiver!=null){
			unregisterReceiver(labelClickReceiver);
		}
		if (mShowThreadMsgFragment!=null) {
			mShowThreadMsgFragment=null;
		}
		if (mids!=null&&mids.size()>0) {
			mids.clear();
			mids=null;
		}
		if (msgRefs!=null&&msgRefs.size()>0) {
			msgRefs.clear();
			msgRefs=null;
		}
		super.onDestroy();
	}
    
    private void sendMessageIndexData(int currentCur) {
		// Rebuilds the screen for the entry at currentCur. The mode is worked out again from
		// totalSize: 3 gives a thread view, and 1 gives a single message. currentThreadPage is
		// always read from the original Intent.
		messageRefrence = msgRefs.get(currentCur);
		showThread = (messageRefrence.totalSize > 1);
		if (showThread) {
            mTitleView.setText(getString(R.string.thread_title));
            threadId = messageRefrence.threadId;
            currentThreadPage = getIntent().getIntExtra("currentThreadPage", 0);
            mShowThreadMsgFragment = ShowThreadMsgFragment1.newThreadInstance(threadId, messageRefrence, currentThreadPage);
            hashmap.put("uid", "");
            hashmap.put("subject", "");
            hashmap.put("uuid", messageRefrence.accountUuid);
			hashmap.put("fname", foldername);
			hashmap.put("isthread", "true");
			hashmap.put("rootid", threadId);

        } else {
        	mTitleView.setText("");
            mShowThreadMsgFragment = ShowThreadMsgFragment1.newSingMessageInstance(messageRefrence, foldername);
            hashmap.put("uid", messageRefrence.uid);
            hashmap.put("subject", messageRefrence.subject);
            hashmap.put("uuid", messageRefrence.accountUuid);
			hashmap.put("fname", foldername);
			hashmap.put("isthread", "false");
			hashmap.put("rootid", "");
        }
		initOptionsMenu();
		mShowThreadMsgFragment.setShowThreadFragmentListener(mShowThreadFragmentListener);
        // commitAllowingStateLoss lets the replacement go through even after the activity state
        // has been saved, where a plain commit would throw. The commit is carried out later on the
        // main thread, so the refresh listener set on the next line is already in place.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mShowThreadMsgFragment).commitAllowingStateLoss();
		mShowThreadMsgFragment.setRefreshFlagListener(refreshFlagListener);
        // A new FolderList replaces the side menu each time, and its listener is what receives the
        // chosen move destination.
        mFolderListFragment = new FolderList();
        mFolderListFragment.setFolderListFragmentListener(mFolderListFragmentListener);
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_content, mFolderListFragment).commitAllowingStateLoss();
        // Turns off touch sliding of the side menu. It is closed again through
        // getSlidingMenu().showContent after a folder is picked.
        getSlidingMenu().setSlidingEnabled(false);
	}

	private void sendMessageData() {
        // Thread mode reads the thread id and reference from the Intent. Single mode prefers the
        // reference stored in MessageListManager and falls back to the Intent extra, logging when
        // the stored one is null.
        if (showThread) {
            mTitleView.setText(getString(R.string.thread_title));
            threadId = getIntent().getStringExtra("threadId");
            currentThreadPage = getIntent().getIntExtra("currentThreadPage", 0);
            messageRefrence = getIntent().getParcelableExtra("prefrence");
            mShowThreadMsgFragment = ShowThreadMsgFragment1.newThreadInstance(threadId, messageRefrence, currentThreadPage);
            index = messageRefrence.currentCur;
            hashmap.put("uid", "");
            hashmap.put("subject", "");
            hashmap.put("uuid", messageRefrence.accountUuid);
            hashmap.put("fname", foldername);
            hashmap.put("isthread", "true");
            hashmap.put("rootid", threadId);
        } else {
        	mTitleView.setText("");
            messageRefrence = MessageListManager.getMsg();
            if(messageRefrence==null){
                EvtLogUtil.writeLogToFile("sendMessageData", "", "messageRefrence:"+messageRefrence);
            	messageRefrence = getIntent().getParcelableExtra("prefrence");
            }
            index = messageRefrence.currentCur;
            mShowThreadMsgFragment = ShowThreadMsgFragment1.newSingMessageInstance(messageRefrence, foldername);
            hashmap.put("uid", messageRefrence.uid);
            hashmap.put("subject", messageRefrence.subject);
            hashmap.put("uuid", messageRefrence.accountUuid);
            hashmap.put("fname", foldername);
            hashmap.put("isthread", "false");
            hashmap.put("rootid", "");
        }
        // msgRefs is loaded only here, after the index has been set, so both are ready before any
        // previous or next click.
        msgRefs = MessageListManager.getMsgRefsList();
		initOptionsMenu();
		mShowThreadMsgFragment.setShowThreadFragmentListener(mShowThreadFragmentListener);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mShowThreadMsgFragment).commitAllowingStateLoss();
		mShowThreadMsgFragment.setRefreshFlagListener(refreshFlagListener);
        mFolderListFragment = new FolderList();
        mFolderListFragment.setFolderListFragmentListener(mFolderListFragmentListener);
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_content, mFolderListFragment).commitAllowingStateLoss();
        getSlidingMenu().setSlidingEnabled(false);
	}

	private void initView() {
		// The previous and next listener gets its lock time (5*1000L, 5000 ms) before it is
		// attached to the two buttons below.
		onClickListener.setLockTime(5*1000L);
		mTitleView=(TextView)findViewById(R.id.title);
		lastMsg = (ImageButton) findViewById(R.id.last_msg);
        nextMsg = (ImageButton) findViewById(R.id.next_msg);
        // Hidden buttons keep their space (INVISIBLE rather than GONE), so the title layout does
        // not shift.
        if(isHide){
        	lastMsg.setVisibility(View.INVISIBLE);
        	nextMsg.setVisibility(View.INVISIBLE);
        }else{
        	lastMsg.setVisibility(View.VISIBLE);
        	nextMsg.setVisibility(View.VISIBLE);
        }
		mMenuOurServerContainer = findViewById(R.id.menuContainer);
		mBackButton = (ImageButton) findViewById(R.id.back);
		mFlagButton = (ImageButton) findViewById(R.id.flag);
		mToduButton = (ImageButton) findViewById(R.id.todo);
		mMoreButton = (ImageButton) findViewById(R.id.more);

		mMenuOtherServerContainer = findViewById(R.id.menuContainer_otherserver);
		mFlagOtherServerButton = (ImageButton) findViewById(R.id.flag_otherserver);
		mMoreOtherServerButton = (ImageButton) findViewById(R.id.more_otherserver);

		mBackButton.setOnClickListener(mOnClickListener);
		mFlagButton.setOnClickListener(mOnClickListener);
		mToduButton.setOnClickListener(mOnClickListener);
		mMoreButton.setOnClickListener(mOnClickListener);
		mFlagOtherServerButton.setOnClickListener(mOnClickListener);
		mMoreOtherServerButton.setOnClickListener(mOnClickListener);
		
		lastMsg.setOnClickListener(onClickListener);
        nextMsg.setOnClickListener(onClickListener);		
	}

	private void initMenuOtherServerPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.show_thread_otherserver_more_window_layout, null);
		mMoveOtherServerText = (TextView) view.findViewById(R.id.move_otherServer);
		mDeleteOtherServerTextView = (TextView) view.findViewById(R.id.delete_otherServer);
		mMoveOtherServerText.setOnClickListener(mMenuOnClickListener);
		mDeleteOtherServerTextView.setOnClickListener(mMenuOnClickListener);
		// The width is 200 dp converted to pixels, and the height wraps its content. Passing true
		// makes the popup focusable. The transparent background drawable lets taps outside the
		// popup dismiss it.
		mMenuOtherServerPopupWindow = new PopupWindow(view, UICommon.dip2px(ShowThreadMsgActivity.this,200.0F), LayoutParams.WRAP_CONTENT, true);
		mMenuOtherServerPopupWindow.setTouchable(true);
		mMenuOtherServerPopupWindow.setOutsideTouchable(true);
		mMenuOtherServerPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	private void initMenuOurServerPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.show_thread_ourserver_more_window_layout, null);
		// Each item gets mMenuOnClickListener, which tells items apart by view id.
		view.findViewById(R.id.setLabel).setOnClickListener(mMenuOnClickListener);
		view.findViewById(R.id.cancelTodo).setOnClickListener(mMenuOnClickListener);
		view.findViewById(R.id.setOrCancelRemind).setOnClickListener(mMenuOnClickListener);
		view.findViewById(R.id.move).setOnClickListener(mMenuOnClickListener);
		view.findViewById(R.id.delete).setOnClickListener(mMenuOnClickListener);
		mSetLableTextView = (TextView) view.findViewById(R.id.setLabel);
		mCancelTodoTextView = (TextView) view.findViewById(R.id.cancelTodo);
		mSetOrCancelRemind = (TextView) view.findViewById(R.id.setOrCancelRemind);
		mMoveTextView = (TextView) view.findViewById(R.id.move);
		mDeleteTextView = (TextView) view.findViewById(R.id.delete);
		mSetLableTextView.setOnClickListener(mMenuOnClickListener);
		mCancelTodoTextView.setOnClickListener(mMenuOnClickListener);
		mSetOrCancelRemind.setOnClickListener(mMenuOnClickListener);
		mMoveTextView.setOnClickListener(mMenuOnClickListener);
		mDeleteTextView.setOnClickListener(mMenuOnClickListener);

		mMenuOurServerPopupWindow = new PopupWindow(view, UICommon.dip2px(ShowThreadMsgActivity.this,200.0F), LayoutParams.WRAP_CONTENT, true);
		mMenuOurServerPopupWindow.setTouchable(true);
		mMenuOurServerPopupWindow.setOutsideTouchable(true);
		mMenuOurServerPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	private void hiddenPopUpWindow() {
		// Both popups are null-checked because this also runs from onPause after onCreate may have
		// finished before building them.
		if (mMenuOurServerPopupWindow != null){
			mMenuOurServerPopupWindow.dismiss();
		}
		if (mMenuOtherServerPopupWindow != null){
			mMenuOtherServerPopupWindow.dismiss();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The reverse of the slide-in animation used by openMessage and openThread.
		overridePendingTransition(R.anim.in_from_left_scale, R.anim.out_to_right);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are inflated. The toolbar buttons and popups are the visible actions.
		return true;
	}

	public boolean initOptionsMenu(){
		Account account = Preferences.getPreferences(this).getCurrentAccount();
		if (LibCommon.isOurHttpServer(account) && !LibCommon.isSuNingMailType()){//本地服务器
			mMenuOurServerContainer.setVisibility(View.VISIBLE);
			mMenuOtherServerContainer.setVisibility(View.GONE);
			// set item state
			int todoStatus = 0;
			try {
				LocalStore localStore = account.getLocalStore();
				LocalStore.LocalFolder folder=localStore.getFolder(messageRefrence.folderName);
				int foldertype=folder.getType();
				long folderid=folder.getId();
				if(showThread){
					todoStatus = localStore.getThreadMessageTodoStatus(Integer.parseInt(threadId), foldertype, folderid);
				}else{
					todoStatus = localStore.getMessageTodoStatus(messageRefrence.uid, foldertype, folderid);
				}
			} catch (Exception e) {
			}
			// The flag image is reset to gray on every refresh. The real flag state arrives later
			// through refreshFlagListener as handler code 98 or 99.
			mFlagButton.setImageResource(R.drawable.bg_flag_gray);
			mFlagButton.setTag(getString(R.string.flag));
			switch (todoStatus) {
			case 0:
				mToduButton.setImageResource(R.drawable.untodo);
				mToduButton.setTag(getString(R.string.un_todo));
				break;
			case 1:
				mToduButton.setImageResource(R.drawable.settodo);
				mToduButton.setTag(getString(R.string.un_todo));
				break;
			case 2:
				mToduButton.setImageResource(R.drawable.todofinish);
				mToduButton.setTag(getString(R.string.set_finishtodo));
				break;
			default:
				break;
			}
			
			// remind state
			int reminderStatus = 0;
			try {
				LocalStore localStore = account.getLocalStore();
				LocalStore.LocalFolder folder=localStore.getFolder(messageRefrence.folderName);
				int foldertype=folder.getType();
				long folderid=folder.getId();
				if(showThread){
					reminderStatus = localStore.getThreadMessageReminder(Integer.parseInt(threadId), foldertype, folderid);
				}else{
					reminderStatus = localStore.getMessageReminder(messageRefrence.uid, foldertype, folderid);
				}
			} catch (Exception e) {
			}
			// set state
			if(todoStatus == 0){
				mCancelTodoTextView.setVisibility(View.GONE);
			}else{
				mCancelTodoTextView.setVisibility(View.VISIBLE);
			}
			// Status 1 offers cancel and 0 offers set. Any other value keeps the current text, and
			// that text is what the popup handler reads to choose the action.
			switch (reminderStatus) {
			case 0:
				mSetOrCancelRemind.setText(getString(R.string.set_reminder));
				break;
			case 1:
				mSetOrCancelRemind.setText(getString(R.string.cancel_reminder));
				break;
			default:
				break;
			}
			
			// The reminder item is shown only when LibCommon reports reminders enabled for the
			// account's email address.
			if(LibCommon.isOpenReminder(account.getEmail())){
				mSetOrCancelRemind.setVisibility(View.VISIBLE);
			}else{
				mSetOrCancelRemind.setVisibility(View.GONE);
			}
		}else{
			mMenuOurServerContainer.setVisibility(View.GONE);
			mMenuOtherServerContainer.setVisibility(View.VISIBLE);
			mFlagButton.setImageResource(R.drawable.bg_flag_gray);
		}
		return true;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = true;
		// Handles action-bar items with the same fragment calls as the toolbar buttons. Every
		// handled case returns true, and unknown ids go to the superclass.
		switch (item.getItemId()) {
			case android.R.id.home:{
	            onBackPressed();
	            b = true;
	            break;
			}
			case R.id.flag: {
				if(mShowThreadMsgFragment!=null){
					mShowThreadMsgFragment.trigleFlageBtn();
				}
				b = true;
				break;
			}
			case R.id.todo: {
				String title=item.getTitle().toString();
				int requrtype=-1;
				if(title.equalsIgnoreCase(getString(R.string.set_todo))){
					requrtype=2;
				}else if(title.equalsIgnoreCase(getString(R.string.set_finishtodo))){
					requrtype=1;
				}else{
					requrtype=1;
				}
				mShowThreadMsgFragment.doSetTodo(updateHandler,requrtype, hashmap,mShowThreadMsgFragment.getAllMessage());
				b = true;
				break;
			}
			case R.id.move: {
				mShowThreadMsgFragment.doMove();
				b = true;
				break;
			}
			case R.id.delete: {
				mShowThreadMsgFragment.doDelete();
				onBackPressed();
				b = true;
				break;
			}
			case R.id.reminder: {
				String title=item.getTitle().toString();

				int requrtype;
				if(title.equalsIgnoreCase(getString(R.string.cancel_reminder))){
					requrtype=0;
				}else{
					requrtype=1;
				}
				// Unlike the popup path, here a set_todo tag goes to doSetReminder, and every
				// other tag sends doSetTodo with type 3.
				if (1 == requrtype) {// 设置提醒
					String todoTitle = mToduButton.getTag().toString();
					if (todoTitle.equalsIgnoreCase(getString(R.string.set_todo))) {
						mShowThreadMsgFragment.doSetReminder(updateHandler, requrtype);
					} else {
						mShowThreadMsgFragment.doSetTodo(updateHandler, 3, hashmap, mShowThreadMsgFragment.getAllMessage());
					}
				} else {// 取消提醒
					mShowThreadMsgFragment.doSetReminder(updateHandler, requrtype);
				}
				b = true;
				break;
			}
			case R.id.setlabel: {
				Account account = Preferences.getPreferences(this).getCurrentAccount();
				String labelinfo="";
				try{
					LocalStore localStore = account.getLocalStore();
					LocalStore.LocalFolder folders=localStore.getFolder(messageRefrence.folderName);
					int type=folders.getType();
					long folderid=folders.getId();
					ArrayList<HashMap<String, String>> infos=null;
					if(showThread){
						infos=localStore.getThreadMessageLabels(Integer.parseInt(threadId), type, folderid);
					}else{
						infos=localStore.getMessageLabel(messageRefrence.uid,type,folderid);
					}
					// Collects label ids in the same ";id;" form as the popup label item before
					// opening the label picker.
					for(HashMap<String, String> map:infos){
						labelinfo=labelinfo+";"+map.get("id")+";";
					}
				}catch(Exception e){
				}
				AccountLabels.actionLabelFloders(this, account.getUuid(), labelinfo);
				b = true;
				break;
			}
			case R.id.canceltodo: {
				mShowThreadMsgFragment.doCancelTodo(updateHandler);
				b = true;
				break;
			}
			default: {
				b = super.onOptionsItemSelected(item);
				break;
			}
		}
		return b;
	}
	
	
    /**
     * Created on the main thread while the activity is built, so the server callbacks in
     * onActivityResult can post codes here and the views are changed on the UI thread. Every case
     * checks its view or fragment for null, so late messages after teardown are ignored.
     */
    private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 99 shows the gray-black flag image and 98 the yellow one. They are sent by
			// refreshFlagListener.
			case 99:{
				if (mFlagButton != null)
					mFlagButton.setImageResource(R.drawable.bg_flag_gray_black);
				break;
			}
			case 98:{
				if (mFlagButton != null)
					mFlagButton.setImageResource(R.drawable.bg_flag_yellow);
				break;
			}
			case 100:{// 待办
				if (mToduButton != null){
					mToduButton.setImageResource(R.drawable.settodo);
					mToduButton.setTag(getString(R.string.set_todo));
				}
				break;
			}
			case 200:{// 提醒
				if(mSetOrCancelRemind != null){
					mSetOrCancelRemind.setText(getString(R.string.cancel_reminder));
				}
				break;
			}
			case 300:{// 取消提醒
				if(mSetOrCancelRemind != null){
					mSetOrCancelRemind.setText(getString(R.string.set_reminder));
				}
				break;
			}
			case 500:{// 取消待办
				if (mToduButton != null) {
					mToduButton.setImageResource(R.drawable.untodo);
					mToduButton.setTag(getString(R.string.set_todo));
				}
				break;
			}
			case 101: {// 待办完成
				if (mToduButton != null) {
					mToduButton.setImageResource(R.drawable.todofinish);
					mToduButton.setTag(getString(R.string.set_finishtodo));
				}
				if(mSetOrCancelRemind != null){
					mSetOrCancelRemind.setText(getString(R.string.set_reminder));
				}
				break;
			}
			case 102:// 待办取消完成
				if (mToduButton != null) {
					mToduButton.setImageResource(R.drawable.settodo);
					mToduButton.setTag(getString(R.string.set_todo));
				}
				break;
			// Code 214 asks the fragment to set a reminder (type 1) and passes this handler along
			// for the result.
			case 214:{// 设置提醒
				if(mShowThreadMsgFragment!=null){
					mShowThreadMsgFragment.doSetReminder(updateHandler, 1);
				}
				break;	
			}
			// Success (400), failure (401) and local clear (402) of a label update all reload the
			// fragment's labels, so the screen reflects the local store either way.
			case 400:// 标签更新成功
				if (mShowThreadMsgFragment != null)
					mShowThreadMsgFragment.refreshLabels();
				break;
			case 401:// 标签更新失败
				if (mShowThreadMsgFragment != null)
					mShowThreadMsgFragment.refreshLabels();
				break;
			case 402:// 清除本地标签
				if (mShowThreadMsgFragment != null)
					mShowThreadMsgFragment.refreshLabels();
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	private void copyOrMove(List<com.evledex.thinkmail.lib.mail.Message> messages, String destination, SlideMessageListFragment.FolderOperation operation) {
        Account account=null;
        // The controller is built for the fragment's account, while each group below uses the
        // account of its own first message.
        IMessagingController controller=IMessagingControllerFactory.create(mShowThreadMsgFragment.getAccount(), ThinkMailSDKManager.instance.getApplication());
		Map<String, List<com.evledex.thinkmail.lib.mail.Message>> folderMap = new HashMap<String, List<com.evledex.thinkmail.lib.mail.Message>>();
		for (com.evledex.thinkmail.lib.mail.Message message : messages) {
			// If any message is not move or copy capable, the whole operation stops with a toast
			// before any request is sent, so nothing is moved partly.
			if ((operation == SlideMessageListFragment.FolderOperation.MOVE && !controller.isMoveCapable(message)) ||
					(operation == SlideMessageListFragment.FolderOperation.COPY && !controller.isCopyCapable(message))) {
				// message isn't fully synced locally - abort
				UICommon.showLongToast(TipType.error, getString(R.string.move_copy_cannot_copy_unsynced_message), 0);
				return;
			}
			String folderName = message.getFolder().getName();
			// Messages already in the destination are skipped and are not moved onto themselves.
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
		// Messages are grouped by source folder, and groups of more than one use the thread calls.
		// For example, two INBOX messages and one Sent message moved to Archive give one
		// moveMessagesInThread call for INBOX and one moveMessages call for Sent.
		for (String folderName : folderMap.keySet()) {
			List<com.evledex.thinkmail.lib.mail.Message> outMessages = folderMap.get(folderName);
			account=outMessages.get(0).getFolder().getAccount();
			if (operation == SlideMessageListFragment.FolderOperation.MOVE) {
				if(outMessages!=null&&outMessages.size()>1){
					controller.moveMessagesInThread(account, folderName, outMessages, destination);
				}else{
					controller.moveMessages(account, folderName, outMessages, destination, null);
				}
			} else {
				if(outMessages!=null&&outMessages.size()>1){
					controller.copyMessagesInThread(account, folderName, outMessages, destination);
				}else{
					controller.copyMessages(account, folderName, outMessages, destination, null);
				}			
			}
		}
	}
	
	/**
	 * Opens the label picker for a message named by the broadcast's folder_name and uid extras. It
	 * builds the same ";id;" string as the menu path, and a lookup failure leaves it empty.
	 */
	private class OnClickLabel extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Account account = Preferences.getPreferences(ShowThreadMsgActivity.this).getCurrentAccount();
			String labelinfo = "";
			String folderName=intent.getStringExtra("folder_name");
			String uid=intent.getStringExtra("uid");
			try {
				LocalStore localStore = account.getLocalStore();
				LocalStore.LocalFolder folders=localStore.getFolder(folderName);
				int type=folders.getType();
				long folderid=folders.getId();
				ArrayList<HashMap<String, String>> infos=localStore.getMessageLabel(uid,type,folderid);
				for (HashMap<String, String> map : infos) {
					labelinfo = labelinfo+ ";" + map.get("id") + ";";
				}
			} catch (Exception e) {
			}
			AccountLabels.actionLabelFloders(ShowThreadMsgActivity.this, account.getUuid(), labelinfo);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Switches the side-menu folder list into choose-folder mode, so a tap there picks a move
		// destination. The local folder adapter is refreshed as well.
		if (mFolderListFragment != null) {
			mFolderListFragment.setCurrentDoWhatAction(FolderList.ACTION_CHOOSE_FOLDER);
		}
		if (mFolderListFragment != null && mFolderListFragment.mFolderAdapter != null){
			mFolderListFragment.mFolderAdapter.refreshLocal();
		}
	}
	
	@Override
	protected void onPause() {
		// Popups are dismissed before the activity is paused, so none stays attached to a window
		// that is going away.
		hiddenPopUpWindow();
		super.onPause();
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onStop() {

		// Drops the side-menu fragment reference, so onResume skips its folder refresh until
		// sendMessageIndexData builds a new one.
		if (mFolderListFragment!=null) {
			mFolderListFragment=null;
		}
		// For each button, the drawable's callback is cleared and its image and background are set
		// to null before the collection request below.
		Drawable d1 = mBackButton.getDrawable();
		if(d1 != null) {
		   d1.setCallback(null);
		}
		mBackButton.setImageDrawable(null);
		mBackButton.setBackgroundDrawable(null);

		d1 = mFlagButton.getDrawable();
		if(d1 != null) {
		   d1.setCallback(null);
		}
		mFlagButton.setImageDrawable(null);
		mFlagButton.setBackgroundDrawable(null);

		d1 = mToduButton.getDrawable();
		if(d1 != null) {
		   d1.setCallback(null);
		}
		mToduButton.setImageDrawable(null);
		mToduButton.setBackgroundDrawable(null);

		d1 = mMoreButton.getDrawable();
		if(d1 != null) {
		   d1.setCallback(null);
		}
		mMoreButton.setImageDrawable(null);
		mMoreButton.setBackgroundDrawable(null);

		d1 = mFlagOtherServerButton.getDrawable();
		if(d1 != null) {
		   d1.setCallback(null);
		}
		mFlagOtherServerButton.setImageDrawable(null);
		mFlagOtherServerButton.setBackgroundDrawable(null);

		d1 = mFlagOtherServerButton.getDrawable();
		if(d1 != null) {
		   d1.setCallback(null);
		}
		mFlagOtherServerButton.setImageDrawable(null);
		mFlagOtherServerButton.setBackgroundDrawable(null);

		d1 = lastMsg.getDrawable();
		if(d1 != null) {
		   d1.setCallback(null);
		}
		lastMsg.setImageDrawable(null);
		lastMsg.setBackgroundDrawable(null);

		d1 = nextMsg.getDrawable();
		if(d1 != null) {
		   d1.setCallback(null);
		}
		nextMsg.setImageDrawable(null);
		nextMsg.setBackgroundDrawable(null);

		// Requests a collection after the drawables have been released, before the stop completes.
		System.gc();
		super.onStop();
	}

	private boolean isNotEmpty(Bundle b) {
		// True only when all three extras, emailname, pwd and mid, are present, non-null and
		// non-empty.
		return b.containsKey("emailname")
				&& b.getString("emailname") != null
				&& !b.getString("emailname").equals("")
				&& b.containsKey("pwd") && b.getString("pwd") != null
				&& !b.getString("pwd").equals("")
				&& b.containsKey("mid")
				&& b.getString("mid") != null
				&& !b.getString("mid").equals("");
	}

	/**
	 * Returns the first account whose trimmed description equals emailname, or null. deleteAccount
	 * ignores null.
	 */
	private Account selectAccount(Account[] account, String emailname) {
		for (int i = 0; i < account.length; i++) {
			if (account[i].getDescription().trim().equals(emailname)) {
				return account[i];
			}
		}
		return null;
	}
       
	/**
	 * The loop stops at the first account whose trimmed description matches, so a later account
	 * with the same description is never checked. Only the stored password is trimmed before the
	 * comparison. On a full match mAccountUuid is also set, and onCreate uses it for the INBOX
	 * reference.
	 */
	private String isExistaccount(Account[] account, String emailname,
			String pwd) {
		String tag = "0";
		for (int i = 0; i < account.length; i++) {
			String newpd = "";
			if (account[i].getDescription().trim().equals(emailname)) {
				tag = "1";
				newpd = account[i].getPassword().trim();
				if (newpd.equals(pwd)) {
					mAccountUuid = account[i].getUuid();
					tag = "2";
				}
				break;
			}
		}
		return tag;
	}    
	
    private void deleteAccount(Account mAccount) {
		if (mAccount != null) {
			Preferences pref = null;
			pref = Preferences.getPreferences(this);
			MessagingController.getInstance(getApplication());
			Account.clearRegister(Preferences.getPreferences(this));
			// The account list is read before the deletion, so its length still counts the removed
			// account.
			Account[] accounts = pref.getAccounts();
			pref.deleteAccount(mAccount);
			String emailaddr=mAccount.getEmail().trim();
			// Push delivery for the removed email address is unbound, so no further pushes arrive
			// for it.
			if (emailaddr != null && !emailaddr.equals("")) {
				PushManager.getInstance().unBindUid(ShowThreadMsgActivity.this,
						emailaddr);
			}
			try {
				// Local-store and cloud cache deletion errors are swallowed, so account removal
				// always finishes.
				mAccount.getLocalStore().delete();
			} catch (Exception e) {
			}
			if(this != null && mAccount != null) {
				try {
					CloudMsgManager.getInstance(this).clearAllCloudMsg(mAccount.getUuid());
					CloudAttachManager.getInstance(this).clearAllCloudAttach(mAccount.getUuid());
				} catch (Exception e) {
				}
			}

			Account currentAccount = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).getCurrentAccount();
			Account defaultAccount = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).getDefaultAccount();

			// Worked cases: with 3 accounts where the current one is removed, the default becomes
			// current. With 2 accounts, the default becomes current whichever one was removed.
			// With 1 account, nothing changes.
			if (accounts.length > 1 && mAccount.getUuid().equals(currentAccount.getUuid())) {
				Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).setCurrentAccount(defaultAccount);
			} else if (accounts.length == 2) {
				Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).setCurrentAccount(defaultAccount);
			}
		}
	}

    /**
     * 移动邮件选择完文件夹返回
     */
    FolderListFragmentListener mFolderListFragmentListener = new FolderListFragmentListener() {
		
		@Override
		public void onSwitchAccount(Account oldAccount, Account newAccount) {
			
		}
		
		@Override
		public void switchThreadMode(Account acc, FolderInfoHolder fh) {
			
		}
		
		@Override
		public void openOutBoxFolder(Account account, FolderInfoHolder folderInfo) {	
		}
		
		@Override
		public void openLabelFolder(Account account, FolderInfoHolder folderInfo) {	
		}
		
		@Override
		public void openFolder(Account account, FolderInfoHolder folderInfo) {
		}		
		
		@Override
		public void openFlagFolder(Account account, FolderInfoHolder folderInfo) {
		}
		
		@Override
		public void openAttachment(Account acc) {
		}

		@Override
		public void openTodoFolder(Account account, FolderInfoHolder folderInfo) {
		}

		// Called when a folder is picked in the side menu. The messages come from the fragment,
		// and the first one's account remembers the destination as its last selected folder. A
		// null folder name skips the move, but the side menu is still closed.
		@Override
		public void doMoveMessageAfterSelectFolder(FolderInfoHolder desFolder) {
			String destFolderName=desFolder.name;
			List<com.evledex.thinkmail.lib.mail.Message> messages = mShowThreadMsgFragment.getToMoveMessagees();
			if (destFolderName != null) {
				if(messages.size()>0){
					Account account=messages.get(0).getFolder().getAccount();
					account.setLastSelectedFolderName(destFolderName);
				}
				copyOrMove(messages, destFolderName, SlideMessageListFragment.FolderOperation.MOVE);
			}
			getSlidingMenu().showContent();
			EvtLogUtil.writeLogToFile("doMoveMessageAfterSelectFolder", "doMoveMessageAfterSelectFolder",
					TAG);
		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
		// The branch is chosen by resultCode, and requestCode is not checked.
		switch (resultCode) {
		case 600:
			try {
				// "fids" holds label ids separated by ";". Splitting ";4;;7;" gives "", "4", "",
				// "7", and the empty entries are skipped further down. A missing extra throws
				// inside the try and posts 401.
				final String[] labelinfos=intent.getStringExtra("fids").split(";");
				final Account account = Preferences.getPreferences(ShowThreadMsgActivity.this).getCurrentAccount();
				final LocalStore localStore = account.getLocalStore();
				// Each result gets its own mids and successlabel, so callbacks still pending
				// from an earlier round keep working on their own sets.
				final ArrayList<String> mids = new ArrayList<String>();
				// A one-element array, because the anonymous callbacks cannot reassign a captured
				// local, but they can append to its element.
				final String[] successlabel = {""};
				// In thread mode every local message of the thread in the reference's folder is
				// updated. Otherwise only the current message is.
				if (showThread) {
                    com.evledex.thinkmail.lib.mail.Message[] messages = account.getLocalStore().getMessagesInThread(Long.valueOf(threadId), messageRefrence.folderName);
					for (com.evledex.thinkmail.lib.mail.Message msg : messages) {
						mids.add(msg.getUid());
					}
				}else{
                    com.evledex.thinkmail.lib.mail.Message msg=localStore.getFolder(messageRefrence.folderName).getMessage(messageRefrence.uid);
					mids.add(msg.getUid());
				}
                // A first request with type 3 and the message ids is sent. Only if it succeeds are
                // the local labels cleared (code 402) and one type-1 request sent per label id.
                HttpMailController.getInstance(ThinkMailSDKManager.instance.getApplication()).updateMessagesLabel(this, account, new Observer(){
                    @Override
                    public void update(Observable observable, Object data) {
                        BaseRequestControl.Result result=(BaseRequestControl.Result) data;
                        try {
                            if (result.isSuc()) {
                                if (mids != null && mids.size() > 0) {
                                    localStore.clearMessagesLabel(mids);
                                    updateHandler.sendEmptyMessage(402);
                                }
                                for (int i = 0; i < labelinfos.length; i++) {
                                    final String label = labelinfos[i];
                                    // Skips the empty and "null" pieces left by the split.
                                    if (label != null&& !label.equalsIgnoreCase("")&& !label.equalsIgnoreCase("null")) {
                                        HttpMailController.getInstance(ThinkMailSDKManager.instance.getApplication()).updateMessagesLabel(ShowThreadMsgActivity.this, account, new Observer(){

                                            @Override
                                            public void update(Observable observable,Object data) {
                                                BaseRequestControl.Result result=(BaseRequestControl.Result) data;
                                                try {
                                                    if (result.isSuc()) {
                                                        // Each success appends its label and writes the
                                                        // whole string so far to the local store. After
                                                        // labels 4 and 7 both succeed, the stored string is
                                                        // ";4;;7;", and a failed label is simply left out.
                                                        successlabel[0]=successlabel[0]+";"+label+";";
                                                        localStore.updateMessagesLabel(mids, successlabel[0]);
                                                        updateHandler.sendEmptyMessage(400);
                                                    }else{
                                                        updateHandler.sendEmptyMessage(401);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    updateHandler.sendEmptyMessage(401);
                                                }
                                            }
                                        }, 1, label, mids);
                                    }
                                }
                            }else{
                                // A failed first request or any exception posts 401, and the
                                // fragment then reloads labels from the local store as it is.
                                updateHandler.sendEmptyMessage(401);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            updateHandler.sendEmptyMessage(401);
                        }
                    }}, 3, mids);
			} catch (Exception e) {
				updateHandler.sendEmptyMessage(401);
			}
			
			break;
		case 1010:
			// Closes this screen through onBackPressed after 400 ms, on a handler bound to the
			// main looper.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					ShowThreadMsgActivity.this.onBackPressed();
				}
			}, 400);
			break;
		default:
			break;
		}
		// The superclass is always called, whatever the result code.
		super.onActivityResult(requestCode, resultCode, intent);
	}
    
    ShowThreadFragmentListener mShowThreadFragmentListener = new ShowThreadFragmentListener() {		
		@Override
		public void onMoveMessage(Account account, Folder folder, List<com.evledex.thinkmail.lib.mail.Message> messages) {//打开移动页面
			// Opens the move-folder screen with the account uuid and source folder name. The
			// messages are passed through AccountMoveFolder.setMessages, not through the Intent,
			// with request code 100.
			Intent intent = new Intent(ShowThreadMsgActivity.this, AccountMoveFolder.class);
			intent.putExtra("uuid", account.getUuid());
			intent.putExtra("folder", folder.getName());
			AccountMoveFolder.setMessages(messages);
			startActivityForResult(intent, 100);
			ShowThreadMsgActivity.this.overridePendingTransition(R.anim.in_from_center, R.anim.in_from_center_1);
		}
	};
	
	ShowThreadMsgFragment1.RefreshFlagListener refreshFlagListener = new ShowThreadMsgFragment1.RefreshFlagListener() {
		@Override
		public void onRefreshFlag(boolean isFlag) {
			// true posts 98 (yellow flag) and false posts 99 (gray-black flag), so the image
			// changes on the UI thread.
			if (isFlag) {
				updateHandler.sendEmptyMessage(98);
			} else {
				updateHandler.sendEmptyMessage(99);
			}
		}
	};

	@Override
	public void onBackStackChanged() {
		
	}
}
