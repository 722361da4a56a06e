/*
 * Full-screen check of the stored gesture pattern: the pattern view reports each finished pattern,
 * which in verify mode is checked against the pattern stored under the user key. A match sends a
 * broadcast with a fixed action and closes the screen; a mismatch marks the pattern wrong and
 * clears it a second later. The screen cannot be left with Back, closes itself in onStart when no
 * pattern is stored, and keeps a static flag set from onCreate until onDestroy.
 */
package com.evledex.thinkmail.ui.lockpattern;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.suning.SNEmail.R;

import java.util.List;

public class GestureVerifyActivity extends ThinkMailBaseActivity implements View.OnClickListener{
	
	int MODE;           // 现在是在哪个界面
	public static final String INTENT_MODE = "mode";
	public static final int GESTURE_MODE_SET = 0x01;
	public static final int GESTURE_MODE_VERIFY = 0x03;
	
	// 密码
	private String user_key = "user_key";
	private String temp_user_key = "temp_user_key";
	
	
	private TextView tv_tip_gesture;
	private LockPatternView lockPatternView;
	
	int verify_count=0;
	// 是否是第一次输入密码
	boolean isFirstSet = true;
	// 界面是否正在显示
	public static boolean IS_SHOW=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before anything else in onCreate; onDestroy clears it again.
		IS_SHOW=true;
		super.onCreate(savedInstanceState);
		// Defaults to -1 when the extra is absent, in which case detected patterns are ignored
		// because only verify mode acts on them.
		MODE = getIntent().getIntExtra(INTENT_MODE, -1);
		setContentView(R.layout.lock_pattern_gesture_verify);
		initView();
		commonUtils.setVerify(false);
		mSwipeBackLayout.setEnableGesture(false);
		setListener();
	}
	
	@Override
	protected void onStart() {
		// An empty string means no pattern is stored, so there is nothing to verify.
		if(commonUtils.isLockPattern().equals("")){
			finish();
		}
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	
	private void initView() {
		lockPatternView = (LockPatternView) findViewById(R.id.lpv_lock);
		tv_tip_gesture = (TextView) findViewById(R.id.tv_tip_gesture);
		tv_tip_gesture.setOnClickListener(this);
	}
	
	/**设置图案划动监听器*/
	protected void setListener() {
		lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {

			@Override
			public void onPatternStart() {
			}

			@Override
			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				// Results other than 0 and 1 fall through the switch with no feedback.
				if(MODE==GESTURE_MODE_VERIFY){  // 验证手势密码
					int result=LockPatternUtils.getInstance(GestureVerifyActivity.this).checkPattern(pattern,user_key);
					switch(result){
						case 0: // 失败
							lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
							postClearPatternRunnable();
							UICommon.showShortToast(TipType.error,R.string.pw_wrong_lock_pattern, 0);
							break;
						case 1: // 成功
							Intent intent = new Intent();
							intent.setAction("com.GestureVerifyActivity.SENDBROADCAST");
							sendBroadcast(intent);
							commonUtils.saveExit(false);
							GestureVerifyActivity.this.finish();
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
		// Removing first keeps only one pending clear, so each new failure restarts the one-second
		// delay.
		lockPatternView.removeCallbacks(mClearPatternRunnable);
		lockPatternView.postDelayed(mClearPatternRunnable, 1000);
	}

	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			lockPatternView.clearPattern();
		}
	};
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		IS_SHOW=false;
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so verification cannot be skipped; other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 验证界面不允许返回
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		   case R.id.tv_tip_gesture: // 重置
			   commonUtils.skip(ResetLockPatternActivity.class, false);
			   break;
		}
	}
}
