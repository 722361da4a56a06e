/*
 * Schedules, repeats and cancels wake-up broadcasts to AlarmReceiver through the system
 * AlarmManager, keyed by an action string. A singleton keeps the context from the first
 * getInstance call. Each method rebuilds the same PendingIntent (request code 0, that action), so
 * cancelAlarm matches an alarm set by either other method with the same action.
 */
package cn.evledex.pns.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.evledex.pns.service.AlarmReceiver;

import java.util.Calendar;

public class PushAlarm {
	private static PushAlarm pushAlarm = null;
	private Context mContext = null;
	
	public PushAlarm() {
	}

	private PushAlarm(Context context) {
		this.mContext = context;
	}

	/**
	 * Later calls ignore their context argument and return the instance built with the first one.
	 */
	public static synchronized final PushAlarm getInstance(Context context) {
		if (pushAlarm == null)
			pushAlarm = new PushAlarm(context);
		return pushAlarm;
	}

	/**
	 * 
	 * @param action
	 *            注册的闹钟
	 * @param time
	 *            开启闹钟时间，单位：秒
	 */
	public void registerAlarm(String action, int time) {
		Intent i = new Intent(mContext, AlarmReceiver.class);
		i.setAction(action);

		// 创建PendingIntent
		PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, i, 0);

		// 时间为单位1S
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// time is in seconds, so time 30 fires the alarm 30 seconds after the current wall-clock
		// time.
		calendar.add(Calendar.SECOND, time);

		// 获取闹钟系统服务
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

		// 设置闹钟
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);

	}
	
	/**
	 * 
	 * @param action
	 *            取消注册的闹钟
	 */
	public void cancelAlarm(String action) {
		Intent i = new Intent(mContext, AlarmReceiver.class);
		i.setAction(action);

		// 创建PendingIntent
		PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, i, 0);
		
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);  
        // Cancels every alarm whose PendingIntent matches this action and receiver, whether it is
        // one-shot or repeating.
        am.cancel(sender);  
	}
	
	/**
	 * 
	 * @param action
	 *            注册的闹钟
	 * @param time
	 *            开启闹钟的间隔时间，单位：秒
	 */
	public void repeatAlarm(String action, int time) {
		Intent i = new Intent(mContext, AlarmReceiver.class);
		i.setAction(action);

		// 创建PendingIntent
		PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, i, 0);
		
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);  
		// The first fire is immediate, and later fires follow at time seconds converted to
		// milliseconds; for example, 60 gives 60000.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), time*1000, sender);
	}
	
	
}
