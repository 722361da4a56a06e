/*
 * Creates, changes or removes the gesture pattern, switching between a settings panel and the
 * pattern pad. With a stored pattern the screen starts in verify mode showing the modify, delete
 * and reset buttons; modify or delete records the choice in state and shows the pad, and a correct
 * pattern then either switches to set mode or clears the lock. Set mode takes a pattern twice: the
 * first is kept under the temporary key, and the second must match it before it is saved under the
 * user key together with the current account id.
 */
package com.evledex.thinkmail.ui.lockpattern;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.suning.SNEmail.R;

import java.util.List;

public class LockPatternActivity extends ThinkMailBaseActivity implements View.OnClickListener{
	
	int MODE;           // 现在是在哪个界面
	public static final String INTENT_MODE = "mode";
	public static final int GESTURE_MODE_SET = 0x01;
	public static final int GESTURE_MODE_VERIFY = 0x03;
	// 密码
	private String user_key = "user_key";
	private String temp_user_key = "temp_user_key";
	// 设置页面修改锁屏密码，删除锁屏密码，重新设置锁屏密码按钮
	private LinearLayout setting_lockpattern_layout;
	// 验证界面
	private LinearLayout verify_layout;
	// 修改锁屏密码，删除锁屏密码，重新设置锁屏密码按钮
	private LinearLayout modify_lockpattern_layout,delete_lockpattern_layout,reset_lockpattern_layout;

	private TextView tv_tip_gesture;
	private LockPatternView lockPatternView;
	// 当前按的哪个(修改，删除）
	private int state = -1;
	
	int verify_count=0;
	// 是否是第一次输入密码
	boolean isFirstSet = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_pattern);
		initView();
		setListener();
		// A non-empty stored pattern means editing; an empty one starts the two-step creation
		// directly on the pad.
		if(!commonUtils.isLockPattern().equals("")){ // 修改页面
			setTitle(R.string.mail_lock_pattern);
			MODE = GESTURE_MODE_VERIFY;
			setting_lockpattern_layout.setVisibility(View.VISIBLE);
			verify_layout.setVisibility(View.GONE);
		}else{ // 新设置密码
			setTitle(R.string.create_lock_pattern);
			tv_tip_gesture.setText(R.string.input_create_lock_pattern);
			MODE = GESTURE_MODE_SET;
			setting_lockpattern_layout.setVisibility(View.GONE);
			verify_layout.setVisibility(View.VISIBLE);
		}
	}
	
	
	
	private void initView() {
		setting_lockpattern_layout = (LinearLayout) findViewById(R.id.setting_lockpattern_layout);
		verify_layout = (LinearLayout) findViewById(R.id.verify_layout);
		modify_lockpattern_layout = (LinearLayout) findViewById(R.id.modify_lockpattern_layout);
		delete_lockpattern_layout = (LinearLayout) findViewById(R.id.delete_lockpattern_layout);
		reset_lockpattern_layout = (LinearLayout) findViewById(R.id.reset_lockpattern_layout);

		modify_lockpattern_layout.setOnClickListener(this);
		delete_lockpattern_layout.setOnClickListener(this);
		reset_lockpattern_layout.setOnClickListener(this);
		
		lockPatternView = (LockPatternView) findViewById(R.id.lpv_lock);
		tv_tip_gesture=(TextView)findViewById(R.id.tv_tip_gesture);
		
	}
	
	/**设置图案划动监听器*/
	protected void setListener() {
		lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {

			@Override
			public void onPatternStart() {
			}

			@Override
			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				if(MODE==GESTURE_MODE_SET){  // 创建手势密码页面
					if(isFirstSet){
						// Patterns of three or fewer cells are rejected, so at least four are
						// needed; isFirstSet stays true and the user repeats the first entry.
						if (pattern.size() <= 3) { // 检测密码长度是否足够
							lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
							postClearPatternRunnable();
							UICommon.showShortToast(TipType.error,R.string.pw_short_lock_pattern, 0);
						} else {
							isFirstSet = false;
							// The first entry is stored under the temporary key only, as the
							// reference for the confirmation.
							LockPatternUtils.getInstance(LockPatternActivity.this).saveLockPattern(pattern, temp_user_key);
							postClearPatternRunnable();
							UICommon.showShortToast(TipType.info,R.string.input_again_lock_pattern, 0);
							tv_tip_gesture.setText(R.string.input_again_lock_pattern);
						}
					}
					else
					{
						// A mismatch leaves isFirstSet false, so each retry is compared with the
						// first entry again rather than starting over.
						int result=LockPatternUtils.getInstance(LockPatternActivity.this).checkPattern(pattern,temp_user_key);
						switch(result){
							default: 
								UICommon.showShortToast(TipType.info,"请设置密码", 0);
								break;
							case 0: // 第二次输入密码，如果输入不正确，那么还是最开始原始输入密码
								lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
								postClearPatternRunnable();
								UICommon.showShortToast(TipType.error,R.string.not_match_lock_pattern, 0);
								break;
							case 1: // 设置成功
								UICommon.showShortToast(TipType.info,R.string.set_success_lock_pattern, 0);
								// The confirmed pattern is saved under the user key and tied to
								// the current account before the temporary copy is cleared.
								LockPatternUtils.getInstance(LockPatternActivity.this).saveLockPattern(pattern, user_key);
								Account account = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).getCurrentAccount();
								LockPatternUtils.getInstance(LockPatternActivity.this).saveLockPatternCurrentAccount(account.getUuid());
								LockPatternUtils.getInstance(LockPatternActivity.this).clearLock(temp_user_key);
								commonUtils.saveExit(false);
								LockPatternActivity.this.finish();
								break;
						}
					}
				}else if(MODE==GESTURE_MODE_VERIFY){  // 修改或删除手势密码
					// Verify mode is only entered when a pattern is stored; it is checked under
					// the user key.
					int result=LockPatternUtils.getInstance(LockPatternActivity.this).checkPattern(pattern,user_key);
					switch(result){
						default: 
							UICommon.showShortToast(TipType.info,"请设置密码", 0);
							break;
						case 0: // 失败
							lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
							postClearPatternRunnable();
							UICommon.showShortToast(TipType.error,R.string.pw_wrong_lock_pattern, 0);
							break;
						case 1: // 成功
							UICommon.showShortToast(TipType.info,R.string.pw_success_lock_pattern, 0);
							// For modify, isFirstSet is still true because the verify branch never
							// changes it, so the next pattern starts the two-step creation. If
							// state matches neither button, a correct pattern only shows the
							// toast.
							if(state==R.id.modify_lockpattern_layout){
								// 成功地话，把模式设为创建
								MODE=GESTURE_MODE_SET; 
								tv_tip_gesture.setText(R.string.input_new_lock_pattern);
								postClearPatternRunnable();
							}else if(state==R.id.delete_lockpattern_layout){
								UICommon.showShortToast(TipType.info,R.string.delete_pw_lock_pattern, 0);
								// Called without a key, unlike the temporary-key call in set mode;
								// the screen then closes.
								LockPatternUtils.getInstance(LockPatternActivity.this).clearLock();
								LockPatternActivity.this.finish();
							}
							break;
					}
				}
			}

			@Override
			public void onPatternCleared() {
			}

			@Override
			public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
			}
		});
	}
	
	private void postClearPatternRunnable() {
		// Cancels any pending clear before posting, so only one runs, one second after the latest
		// call.
		lockPatternView.removeCallbacks(mClearPatternRunnable);
		lockPatternView.postDelayed(mClearPatternRunnable, 1000);
	}

	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			lockPatternView.clearPattern();
		}
	};
	



	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Modify and delete share the same switch to the pad; only the title and state differ, and
		// state decides what a correct pattern does.
		case R.id.modify_lockpattern_layout: 
			setTitle(R.string.modify_lock_pattern);
			state=R.id.modify_lockpattern_layout;
			setting_lockpattern_layout.setVisibility(View.GONE);
			verify_layout.setVisibility(View.VISIBLE);
			tv_tip_gesture.setText(R.string.input_original_lock_pattern);
			break;
		case R.id.delete_lockpattern_layout:
			setTitle(R.string.delete_lock_pattern);
			state=R.id.delete_lockpattern_layout;
			setting_lockpattern_layout.setVisibility(View.GONE);
			verify_layout.setVisibility(View.VISIBLE);
			tv_tip_gesture.setText(R.string.input_original_lock_pattern);
			break;
		// Reset leaves this screen's mode untouched and opens the reset screen.
		case R.id.reset_lockpattern_layout:
			commonUtils.skip(ResetLockPatternActivity.class, true);
			break;
		}
	}
}
