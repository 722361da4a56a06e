/*
 * Shows a bottom popup that holds a pending mail action (delete, move or to-do) for DELAY ms so
 * the user can undo it before it runs. showControlViews first starts whatever was queued through
 * doAction, then records the new action, adds its message maps to the pending uid set, sets the
 * title and queues the action, which starts a delayed handler message. When that message fires,
 * handlerr runs the queue and hides the popup. The close button clears shouldDoAction so the
 * newest action is skipped when the queue is next flushed. For SetTodo, the extra button runs
 * every queued action, asks for a reminder time and submits calendar updates to a single-thread
 * executor, and updateHandler turns the result into a toast. The action list and the uid set are
 * static, so every instance shares them.
 */
package com.evledex.thinkmail.ui.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.evledex.calendar.app.CalendarController;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.net.model.type.MailEvent;
import cn.evledex.calendar.tasks.CalendarRunnable;
import cn.evledex.calendar.tasks.CalendarThreadFactory;
import cn.evledex.calendar.ui.widget.CustomDateTimeView;
import cn.evledex.calendar.ui.widget.DateTimePicker;
import cn.evledex.library.util.PackageUtil;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.suning.SNEmail.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("HandlerLeak")
public class RevocationPop {

    // 延迟执行时间
    private static final int DELAY = 5000;

    private static RevocationPop _g = null;

    private Context context;

    private ImageButton RevocationBtn;
    private Button todo_btn;// 设置代办按钮
    private TextView textView;
    LayoutInflater inflater;
    PopupWindow pop;
    private View view;
    /**
     * Static list of actions waiting out the undo delay, shared by every instance; doAction and
     * doAllAction iterate it while holding its monitor.
     */
    private static List<PopDelayAction> _actionList = new ArrayList<PopDelayAction>();
    /**
     * Static set of the message maps of queued actions; the to-do path reads keys uuid, uid,
     * subject, isthread, rootid and fname from them. Because it is a set, equal maps count once.
     * The getter returns this live set itself.
     */
    private static HashSet<HashMap<String, String>> _actionMessagesUids = new HashSet<HashMap<String, String>>();
    public HashSet<HashMap<String, String>> getActionMessagesUids() {
		return _actionMessagesUids;
	}
    
    /**
     * Most recently shown action; both buttons use its message list to remove its maps from the
     * pending uid set.
     */
    private PopDelayAction cancelAction;
    /**
     * Type of the most recently shown action, handed out by getOpType.
     */
    private TypeOperation optype;

    private RevocationPopListener mRevocationPopListener;
    
    /**
     * Number of calendar updates still outstanding for one reminder request; each callback
     * decrements it, and the callback that brings it to zero posts the final result.
     */
    private int msgcount = 0;

    /**
     * Single-thread executor for calendar calls; submitRunnable creates it on demand, and
     * updateHandler shuts it down on any result, so the next request gets a new one.
     */
    private ExecutorService mHttpThreadExecutor = null;
    
    /**
     * Shows the reminder outcome on the thread that owns this handler: 212 shows the success toast
     * and calls onActionFinish, and 213 shows the failure toast. Every message first shuts the
     * executor down, which still lets tasks that were already submitted finish.
     */
    private Handler updateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (mHttpThreadExecutor != null)
				mHttpThreadExecutor.shutdown();
			switch (msg.what) {
			case 212:
				UICommon.showShortToast(TipType.info, context.getString(R.string.set_reminder_success), 0);
				if(mRevocationPopListener != null)
					mRevocationPopListener.onActionFinish();
				break;
			case 213:
				UICommon.showShortToast(TipType.info, context.getString(R.string.set_reminder_fail), 0);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
    };
    
    /**
     * Message map the reminder is built from; each to-do click resets it to null, and the OK
     * callback fills it from the first map of cancelAction.
     */
    private HashMap<String, String> opmsg = null;
    
    // 为手动关闭写的
    private boolean shouldDoAction = false;
    
    /**
     * Fires DELAY ms after the last queued action, runs the queue and then hides the popup.
     * doAction must run first, because hiding clears shouldDoAction and that would make doAction
     * skip the newest action.
     */
    private Handler handlerr = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		doAction();
    		hideControlViews();
    		super.handleMessage(msg);
    	}
    };
    
    /**
     * Inflates the popup layout and wires both buttons for this instance; the PopupWindow spans
     * the full width, wraps its height and is created non-focusable.
     */
    public RevocationPop(Context mContext) {
        context = mContext;
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        view = inflater.inflate(R.layout.toast_revocation_layout, null);
        RevocationBtn = (ImageButton) view.findViewById(R.id.revoction_btn);
        todo_btn = (Button) view.findViewById(R.id.todo_btn);
        textView = (TextView) view.findViewById(R.id.checked_msg);
        todo_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// shouldDoAction is cleared so the pending timer's later doAction does not start
				// the newest action a second time; doAllAction below ignores the flag.
				opmsg = null;
				shouldDoAction = false;
				
				// 将要执行的动作，全部执行
				doAllAction();
				hideControlViews();
				
				// Passed to the date dialog as its initial value; its millis at the moment OK is
				// pressed become the reminder start time.
				final Calendar selectedCalendar = Calendar.getInstance();
				
				DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        // Runs only when OK is pressed in the date dialog; dismissing the dialog
                        // any other way sets no reminder.
                        try
                        {
                            // 处理到一半成功的情况
                            if(cancelAction != null)
                            {
                                // The first map of the shown action supplies the reminder data,
                                // and all of its maps leave the pending set. If there is no
                                // cancelAction or no uid, opmsg stays null, the reads below throw,
                                // and the outer catch reports 213.
                                List<HashMap<String, String>> uids = cancelAction.getMessageUids();
                                if(uids != null && uids.size() > 0)
                                {
                                    opmsg = uids.get(0);
                                }

                                for(HashMap<String, String> hashmap : uids)
                                {
                                    _actionMessagesUids.remove(hashmap);
                                }
                            }

                            if(mRevocationPopListener != null)
                                mRevocationPopListener.onCancel();
                            _g = null;
                            // 准备数据
                            String uuid = opmsg.get("uuid");
                            String uid = opmsg.get("uid");
                            String subject = opmsg.get("subject");
                            String isthread = opmsg.get("isthread");
                            String rootid = opmsg.get("rootid");
                            String fname = opmsg.get("fname");

                            // Looks up the account by the uuid in the map so the thread members
                            // can be read from its local store.
                            Account account = Preferences.getPreferences(ThinkMailSDKManager
                                    .instance.getApplication()).getAccount(uuid);
                            LocalStore localStore = account.getLocalStore();
                            ArrayList<String> mids = new ArrayList<String>();
                            ArrayList<com.evledex.thinkmail.lib.mail.Message> msginfos = new ArrayList<com.evledex.thinkmail.lib.mail.Message>();
                            try {
                                // Thread members are loaded only for accounts that
                                // LibCommon.isOurHttpServer accepts. For other threads msginfos
                                // stays empty, so msgcount becomes 0, no task is submitted and no
                                // toast appears.
                                if (LibCommon.isOurHttpServer(account) && (isthread != null)&& isthread.equalsIgnoreCase("true")) {
                                    com.evledex.thinkmail.lib.mail.Message[] mmsginfos = localStore
                                            .getMessagesInThread(Long.valueOf(rootid),
                                                    fname);
                                    msginfos.clear();
                                    for (com.evledex.thinkmail.lib.mail.Message msginfo : mmsginfos)
                                        msginfos.add(msginfo);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A failure while loading the thread reports 213 and skips all
                                // scheduling.
                                updateHandler.sendEmptyMessage(213);
                                return;
                            }
                            if ((isthread != null)&& isthread.equalsIgnoreCase("true")) {
                                for (com.evledex.thinkmail.lib.mail.Message msginfo : msginfos) {
                                    mids.add(msginfo.getUid());
                                }
                            } else
                                mids.add(uid);
                            final String mid;
                            final String title;
                            final long starttime = selectedCalendar
                                    .getTimeInMillis();
                            // Set before any task is submitted. Example: a thread of 3 messages
                            // gives 3, and only the third callback to arrive posts 212 or 213, so
                            // the last callback decides which toast shows even when earlier calls
                            // failed.
                            msgcount = mids.size();
                            if ((isthread != null)&& isthread.equalsIgnoreCase("true")) {
                                for (com.evledex.thinkmail.lib.mail.Message minfo : msginfos) {

                                    // Copied into per-iteration finals so each runnable captures
                                    // its own message id and subject.
                                    final String tempMid;
                                    final String tempTitle;
                                    tempMid = minfo.getUid();
                                    tempTitle = minfo.getSubject();
                                    final CalendarSDK instance = CalendarSDK.getInstance(context);
                                    // 回调函数
                                    final CalendarController.IUpdateMailEventCallback updateMailEventCallback = new CalendarController.IUpdateMailEventCallback() {

                                        @Override
                                        public void onSuccess(MailEvent record) {
                                            if(msgcount > 0)
                                                msgcount--;
                                            if(msgcount == 0)
                                                updateHandler.sendEmptyMessage(212);
                                        }

                                        @Override
                                        public void onFail(String errorCode,
                                                           String errorDesc) {
                                            if(msgcount > 0)
                                                msgcount--;
                                            if(msgcount == 0)
                                                updateHandler.sendEmptyMessage(213);
                                        }
                                    };
                                    // The calendar call runs on the executor thread, not the UI
                                    // thread; its callback reaches the UI only through
                                    // updateHandler.
                                    CalendarRunnable runnable = new CalendarRunnable() {
                                        @Override
                                        public void runImpl() {
                                            instance.updateMailEvent(tempMid, tempTitle,
                                                    starttime,//
                                                    true, false,//
                                                    true,//
                                                    updateMailEventCallback);
                                        }
                                    };
                                    submitRunnable(runnable);
                                }
                            } else {
                                // A single message gives one update for uid with its subject;
                                // msgcount is 1, so its one callback posts the result.
                                mid = uid;
                                title = subject;
                                final CalendarSDK instance = CalendarSDK.getInstance(context);
                                // 回调函数
                                final CalendarController.IUpdateMailEventCallback updateMailEventCallback = new CalendarController.IUpdateMailEventCallback() {

                                    @Override
                                    public void onSuccess(MailEvent record) {
                                        if(msgcount > 0)
                                            msgcount--;
                                        if(msgcount == 0)
                                            updateHandler.sendEmptyMessage(212);
                                    }

                                    @Override
                                    public void onFail(String errorCode, String errorDesc) {
                                        if(msgcount > 0)
                                            msgcount--;
                                        if(msgcount == 0)
                                            updateHandler.sendEmptyMessage(213);
                                    }
                                };
                                CalendarRunnable runnable = new CalendarRunnable() {
                                    @Override
                                    public void runImpl() {
                                        instance.updateMailEvent(mid, title, starttime,//
                                                true, false,//
                                                true,//
                                                updateMailEventCallback);
                                    }
                                };
                                submitRunnable(runnable);
                            }
                        }catch(Exception e){
                            updateHandler.sendEmptyMessage(213);

                        }
					}
				};

                // The queued actions have already been started by doAllAction, so this dialog only
                // adds the reminder on top of them.
                showDateDialog(RevocationPop.this.context, "选择提醒时间", selectedCalendar, l, true, true);
			}
		});
        // Undo: hides the popup without running the shown action.
        RevocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Because the flag is now false, the timer's doAction skips the newest action and
            	// then clears the queue, and that is how the undo takes effect.
            	shouldDoAction = false;
        		hideNonLockControlViews();
                // 处理到一半手动关闭的情况
                if(cancelAction != null)
                {
                    List<HashMap<String, String>> uids = cancelAction.getMessageUids();

                    for(HashMap<String, String> hashmap : uids)
                    {
                        _actionMessagesUids.remove(hashmap);
                    }
                }
                
                if(mRevocationPopListener != null)
                    mRevocationPopListener.onCancel();
                _g = null;
            }
        });

        if (pop == null) {
            pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
        }
    }

    /**
     * Builds an untitled dialog that sits at the bottom at full screen width and holds a
     * CustomDateTimeView. OK forwards BUTTON_POSITIVE to l and then cancels the dialog. The OK
     * button and the picker are found by resource names resolved through
     * PackageUtil.getIdentifierId.
     */
    private void showDateDialog(final Context context, final String title, Calendar c,
                                final DialogInterface.OnClickListener l,
                                final boolean isDatePickerVisible, final boolean isTimePickerVisible) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        final CustomDateTimeView contentView = new CustomDateTimeView(context);
        contentView.setCalendar(c);
        contentView.setTitle(title);

        // 设置"确定"的监听器
        Button btn = (Button) contentView.findViewById(PackageUtil.getIdentifierId(context, "cx_btn_ok"));
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // l runs before cancel, so the listener is called while the dialog is still open.
                l.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                dialog.cancel();
            }
        });

        // 设置控件监听器
        DateTimePicker dateTimePicker = (DateTimePicker) contentView.findViewById(PackageUtil.getIdentifierId(context, "cx_dateTimePicker"));
        dateTimePicker.setup(c);
        dateTimePicker.showDatePicker(isDatePickerVisible);
        dateTimePicker.showTimePicker(isTimePickerVisible);
        dateTimePicker.showYearAlone(true);
        // Each date change resets the title and passes the new calendar to the content view.
        dateTimePicker.setOnDateChangedListener(new DateTimePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(Calendar c) {
                contentView.setTitle(title);
                contentView.onDateChanged(c);
            }
        });

        // 调整并显示窗口
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(contentView, params);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // A transparent ColorDrawable replaces the default window background.
        window.setBackgroundDrawable(new ColorDrawable());
        WindowManager.LayoutParams lp = window.getAttributes();
        int width = PackageUtil.getScreenWidth(context);
        // Subtracting 0 leaves the full screen width.
        lp.width = width - 0;
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * Pairs a named runnable with the message maps it affects. The runnable starts on a new thread
     * when the queue is flushed, and the maps tie it to the pending uid set and the reminder data.
     */
    public static class PopDelayAction {
        String mName;
        Runnable mRunnable;
        List<HashMap<String, String>> mMessageUids;

        public PopDelayAction(String string, Runnable runnable, List<HashMap<String, String>> messagesUids) {
            mName = string;
            mRunnable = runnable;
            mMessageUids = messagesUids;
        }

        public List<HashMap<String, String>> getMessageUids() {
            return mMessageUids;
        }

        public void setMessageUids(List<HashMap<String, String>> messageUids) {
            this.mMessageUids = messageUids;
        }

        public String getmName() {
            return mName;
        }

        public void setmName(String mName) {
            this.mName = mName;
        }

        public Runnable getmRunnable() {
            return mRunnable;
        }

        public void setmRunnable(Runnable mRunnable) {
            this.mRunnable = mRunnable;
        }

    }

    /**
     * Chooses the popup title in showControlViews; only SetTodo shows the to-do button.
     */
    public enum TypeOperation {
        DeleteSingle, DeleteSingleForver, DeleteThread, DeleteThreadForver, MoveSingle, MoveThread, SetTodo, CancelTodo
    }

    // 请调用此方法，先执行之前的动作(即将要执行的删除/移动等动作)，再显示下一个要执行的是什么动作
    private void doAction()
    {
        // Starts each queued runnable on its own new thread, except the last one when
        // shouldDoAction is false. Example: with two actions and the flag false, only index 0
        // starts. The uid set and the list are then emptied, so this method never starts an action
        // twice.
        synchronized (_actionList) {
            if (_actionList != null) {
                if (_actionList.size() > 0) {
                	for(int i=0; i<_actionList.size(); i++){
                		// 最后一个动作仅在未被手动关闭时执行
                		if(i != _actionList.size() - 1 || shouldDoAction)
                			new Thread(_actionList.get(i).getmRunnable()).start();
                	}
                }
                _actionMessagesUids.clear();
                _actionList.clear();
            }
        }
    }

    private void doAllAction()
    {
        // Starts every queued runnable whatever shouldDoAction says, and leaves both the list and
        // the uid set as they are.
        synchronized (_actionList) {
            if (_actionList != null) {
            	if (_actionList.size() > 0) {
            		for(int i=0; i<_actionList.size(); i++){
            			new Thread(_actionList.get(i).getmRunnable()).start();
            		}
            	}
            }
        }
    }

    // 添加一个动作
    private void addToActionList(PopDelayAction action)
    {
        // Appending sets the flag again and restarts the timer. Any earlier message 1 whose obj is
        // this context is removed, so the DELAY countdown runs from the newest action.
        _actionList.add(action);
        shouldDoAction = true;
        handlerr.removeMessages(1, context);
        Message msg = handlerr.obtainMessage();
        msg.obj = context;
        msg.what = 1;
        handlerr.sendMessageDelayed(msg, DELAY);
    }
    
    // 将handler信息去掉
    public void stop(){
    	// Cancels the pending timer without running or clearing the queue.
    	handlerr.removeMessages(1, context);
    }
    
    /**
     * Clears shouldDoAction and dismisses the popup; queued actions stay in the list, and
     * exceptions thrown while dismissing are swallowed.
     */
    public void hideNonLockControlViews() {
    	try{
	    	shouldDoAction = false;
	    	_g = null;
	        if (pop != null) {
	        	pop.dismiss();
	        }
    	}catch(Exception e){
    	}
    }

    /**
     * Called once for each new action: it flushes the previous queue, records this action, sets
     * the title and shows the popup in v's window at the given gravity and y offset.
     */
    public void showControlViews(View v, PopDelayAction action, String folderName, TypeOperation type, RevocationPopListener revocationPopListener, int gravity, int yOffset) {
        {
            // SetTodo shows the to-do button and gives the close button the close-selector
            // background; every other type only hides the to-do button.
            if (type == TypeOperation.SetTodo) {
                todo_btn.setVisibility(View.VISIBLE);
                RevocationBtn.setBackgroundResource(R.drawable.bg_close_btn_selector);
            } else {
                todo_btn.setVisibility(View.GONE);
            }
            // 1.执行上一个动作
            doAction();
            // 2.将新动作加入到其中
            cancelAction = action;
            optype = type;
            mRevocationPopListener = revocationPopListener;
            // The new maps join the pending set before the title is built, and doAction has just
            // emptied it. Example: 4 distinct maps make the thread-delete titles show 4.
            List<HashMap<String, String>> messageUids = action.getMessageUids();
            if(messageUids != null)
            for(HashMap<String, String> hashmap : messageUids) {
                _actionMessagesUids.add(hashmap);
            }
            // 3.显示
                if(mRevocationPopListener != null)
                    mRevocationPopListener.onPreExecute();
                String strTitle = null;
                switch (type) {
                    case DeleteSingle:
                        strTitle = context.getString(R.string.delete_title_one_text);
                        break;
                    case DeleteSingleForver:
                        strTitle = context.getString(R.string.delete_title_delete);
                        break;
                    case DeleteThread:
                        strTitle = String.format(context.getString(R.string.delete_title_text), _actionMessagesUids.size());
                        break;
                    case DeleteThreadForver:
                        strTitle = String.format(context.getString(R.string.delete_thread_forver_title_text), _actionMessagesUids.size());
                        break;
                    case MoveSingle:
                        strTitle = String.format(context.getString(R.string.move_title_one_text), folderName);
                        break;
                    case MoveThread:
                        strTitle = String.format(context.getString(R.string.move_title_text), messageUids.size(), folderName);
                        break;
                    case SetTodo:
                        strTitle = context.getString(R.string.settodo_title_one_text);
                        break;
                    case CancelTodo:
                        strTitle = context.getString(R.string.canceltodo_title_one_text);
                        break;
                    default:
                        break;
                }
                textView.setText(strTitle);
                // The action is queued only after the title is set, and queuing it starts the
                // DELAY timer.
                addToActionList(action);
            pop.showAtLocation(v, gravity, 0, yOffset);
        }
    }
    
    public TypeOperation getOpType(){
    	return optype;
    }

    /**
     * Does exactly what hideNonLockControlViews does.
     */
    public void hideControlViews() {
        hideNonLockControlViews();
    }

    /**
     * The executor is created on first use and again after it has been shut down.
     */
    private void submitRunnable(Runnable task) {
        if (mHttpThreadExecutor == null || mHttpThreadExecutor.isShutdown())
            mHttpThreadExecutor = Executors.newSingleThreadExecutor(new CalendarThreadFactory());
        mHttpThreadExecutor.submit(task);
    }

    /**
     * onPreExecute runs before the popup is shown. onCancel runs on close or when a reminder time
     * is confirmed. onActionFinish runs only after a reminder succeeds.
     */
    public interface RevocationPopListener {
        void onPreExecute();

        void onActionFinish();

        void onCancel();
    }
}
