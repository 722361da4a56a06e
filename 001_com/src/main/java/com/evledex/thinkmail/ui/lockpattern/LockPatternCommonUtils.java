/*
 * Decides when the gesture-verify screen is shown for one activity, using a foreground flag and an
 * exit flag kept in shared preferences. The constructor adds the activity to a static list shared
 * by every instance and subscribes to screen on/off events; turning the screen off opens the
 * verify screen at once. onStop records whether this package's task is still on top. onStart reads
 * that record and, if the app was in the background or the exit flag is set, verifies and stores
 * the flag as true again. Verification only happens when a pattern string is stored and isVerify
 * is true.
 */
package com.evledex.thinkmail.ui.lockpattern;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class LockPatternCommonUtils {

	/**
	 * Shared by every instance; each instance adds its activity in init and removes it in
	 * onDestroy.
	 */
	public static List<Activity> runingActivities = new ArrayList<Activity>();

	private boolean isForeGround = true;// 是否在前台

	/**
	 * Preference file name and keys for the two stored flags; a key that was never written reads
	 * as false.
	 */
	private String SPNAME = "SPNAME";

	private String ISFOREGROUND_KEY = "ISFOREGROUND_KEY";

	private String EXIT = "exit";// 退出应用

	/**
	 * Defaults to true; setVerify(false) stops all three verify paths in this class from opening
	 * the verify screen.
	 */
	private boolean isVerify = true; // 是否需要验证

	private ScreenObserver mScreenObserver;

	private Activity activity;

	public LockPatternCommonUtils(Activity activity) {
		this.activity = activity;
		init();
	}

	public static void addActivity(Activity activity) {
		runingActivities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		runingActivities.remove(activity);
	}

	/**
	 * Runs from the constructor; each further call adds the activity to the list again and
	 * registers another screen observer.
	 */
	public void init() {
		addActivity(activity);
		mScreenObserver = new ScreenObserver(activity);
		mScreenObserver
				.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
					@Override
					public void onScreenStateChange(final boolean isScreenOn) {
						if (isScreenOn) {
							doSomethingOnScreenOn();
						} else {
							// 锁屏
							doSomethingOnScreenOff();
						}
					}
				});
	}

	public void onStart() {
		// A missing key reads false, so the very first start counts as coming from the background
		// and verifies if a pattern exists.
		isForeGround = getBooleanInfof(activity, ISFOREGROUND_KEY);
		if (!isForeGround) {
			// An empty pattern string means no gesture lock is set.
			if (!(isLockPattern().equals("")) && isVerify()) {
				verify();
			}
			saveBoolean(activity, ISFOREGROUND_KEY, true);
		} else if (getExit()) {
			if (!(isLockPattern().equals("")) && isVerify()) {
				verify();
			}
			saveBoolean(activity, ISFOREGROUND_KEY, true);
		}
	}

	public void onResume() {
	}

	public void onStop() {
		// Compares the top task's package with this app's package, so switching between the app's
		// own activities keeps the flag true.
		isForeGround = isRunningForeground(activity);
		if (!isForeGround) {
			saveBoolean(activity, ISFOREGROUND_KEY, isForeGround);
		} else if (getExit()) {
			saveBoolean(activity, ISFOREGROUND_KEY, isForeGround);
		}
	}

	public void onDestroy() {
		// Must pair with init, otherwise the observer and list entry stay registered.
		mScreenObserver.stopScreenStateUpdate();
		removeActivity(activity);
	}

	/**
	 * 保存退出标记
	 */
	public void saveExit(boolean isExit) {
		saveBoolean(activity, EXIT, isExit);
	}

	/**
	 * 
	 * @return 返回退出的标记
	 */
	public boolean getExit() {
		return getBooleanInfof(activity, EXIT);
	}

	public boolean isVerify() {
		return isVerify;
	}

	public void setVerify(boolean isVerify) {
		this.isVerify = isVerify;
	}

	private void doSomethingOnScreenOn() {

	}

	private void doSomethingOnScreenOff() {
		// Unlike verify(), this path skips the foreground check.
		if (!(isLockPattern().equals("")) && isVerify()) {
			toGestureVerifyActivity();
		}
	}

	public Boolean getBooleanInfof(Context mContext, String key) {
		SharedPreferences sp = mContext.getSharedPreferences(SPNAME,
				Context.MODE_PRIVATE);
		return sp.getBoolean(key, false);
	}

	public String isLockPattern() {
		return LockPatternUtils.getInstance(activity).getLockPaternString(
				"user_key");
	}

	public void saveBoolean(Context mContext, String key, Boolean value) {
		SharedPreferences sp = mContext.getSharedPreferences(SPNAME,
				Context.MODE_PRIVATE);
		// commit writes synchronously, so onStart in the next activity sees the value stored here.
		sp.edit().putBoolean(key, value).commit();
	}

	public void verify() {
		boolean isTopRunning = isRunningForeground(activity
				.getApplicationContext());
		if (isTopRunning) {
			toGestureVerifyActivity();
		}
	}

	public void toGestureVerifyActivity() {
		// The static IS_SHOW flag stops a second verify screen from being started while the flag
		// is set; it is set just after starting.
		if (!GestureVerifyActivity.IS_SHOW) {
			Intent intent = new Intent();
			intent.setClass(activity.getApplicationContext(),
					GestureVerifyActivity.class);
			intent.putExtra("mode", 3);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			GestureVerifyActivity.IS_SHOW = true;
		}
	}

	/**
	 * 判断当前应用程序处于前台还是后台状态
	 */
	public boolean isRunningForeground(Context mContext) {
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the single top task is read; its top activity decides the result.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		if (!TextUtils.isEmpty(currentPackageName)
				&& currentPackageName.equals(mContext.getPackageName())) {
			return true;
		}
		return false;
	}

	public void skip(Class<?> clazz, boolean isFinish) {
		Intent intent = new Intent(activity, clazz);
		activity.startActivity(intent);
		if (isFinish) {
			activity.finish();
		}
	}

	public void skip(String key, int value, Class<?> clazz, boolean isFinish) {
		Intent intent = new Intent();
		intent.setClass(activity, clazz);
		// An empty or null key starts the activity with no extra.
		if (!TextUtils.isEmpty(key)) {
			intent.putExtra(key, value);
		}
		activity.startActivity(intent);
		if (isFinish) {
			activity.finish();
		}
	}

	public void skip(String key, String value, Class<?> clazz, boolean isFinish) {
		Intent intent = new Intent();
		intent.setClass(activity, clazz);
		if (!TextUtils.isEmpty(key)) {
			intent.putExtra(key, value);
		}
		activity.startActivity(intent);
		if (isFinish) {
			activity.finish();
		}
	}
}
