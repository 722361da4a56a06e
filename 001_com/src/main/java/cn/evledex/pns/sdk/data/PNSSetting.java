/*
 * Keeps the app's daily quiet (do-not-disturb) window in a process-wide singleton. The begin hour
 * and length in hours are stored as JSON through DDS and turned into start and end timestamps in
 * seconds. These timestamps answer whether now is quiet and schedule a PushAlarm for the next
 * start or end. init loads the stored window, records the package name in system settings, and
 * then schedules. setSlientTime does the same with new values and then saves them. past and future
 * must be recomputed by setPastAndFuture before slientTimeProcess or isInSlientTime read them,
 * which both paths do.
 */
package cn.evledex.pns.sdk.data;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import cn.evledex.pns.sdk.PushAlarm;
import cn.evledex.pns.sdk.util.PNSLoger;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息推送静默时间设置类
 */
public class PNSSetting {

	/**
	 * Created on the first getInstance call, so the window state lasts for the process.
	 */
	private static PNSSetting pnsSetting = null;

	private int beginHour = 0;
	/**
	 * Length in hours. A value of 0 or less turns the quiet window off in isInSlientTime and
	 * slientTimeProcess.
	 */
	private int duration = 0;

	/**
	 * past and future are epoch seconds, not milliseconds.
	 */
	private long past = 0;// 开始时间
	private long future = 0;// 结束时间

	/**
	 * 构造函数
	 */
	private PNSSetting() {

	}

	/**
	 * 得到本类的单实例
	 * 
	 * @return 单实例
	 */
	public static final PNSSetting getInstance() {
		if (pnsSetting == null) {
			pnsSetting = new PNSSetting();
		}

		return pnsSetting;
	}

	/**
	 * 初始化操作
	 * 
	 * @param context
	 */
	public void init(Context context) {
		if (context != null) {
			// The order matters: initSlient must set past and future before slientTimeProcess
			// schedules from them.
			initSlient(context);// 初始化静默时间
			saveAppName(context);// 保存调用客户端AppName
			slientTimeProcess(context);// 进行静默时间的处理
		}
	}

	public void initSlient(Context context) {
		if (context != null) {
			DDS dict = new DDS(context, DDS.SLIENTTIME_PATH);
			String slientTime = dict.readSlientTime();
			if (!TextUtils.isEmpty(slientTime)) {
				try {
					JSONObject jSlientTime = new JSONObject(slientTime);
					this.beginHour = jSlientTime.getInt("beginHour");
					this.duration = jSlientTime.getInt("duration");

					// 设置静默时间戳
					setPastAndFuture(this.beginHour, this.duration);
				} catch (JSONException e) {
					// 清空静默时间重来设置
					this.beginHour = 0;
					// Resetting duration disables the window. past and future keep older values,
					// but nothing reads them while duration is 0.
					this.duration = 0;
					e.printStackTrace();
				}
			} else {
				// 清空静默设置的定时任务(只要能追踪到静默的这两个Action即可触发)
				PushAlarm.getInstance(context).cancelAlarm(
						"cn.richinf.pns.intent.SLIENT_START");
				PushAlarm.getInstance(context).cancelAlarm(
						"cn.richiinfo.pns.intent.SLIENT_END");

				// With no stored setting, both alarm actions that slientTimeProcess registers have
				// just been cancelled, and all state is zeroed.
				this.duration = 0;
				this.beginHour = 0;
				this.future = 0;
				this.past = 0;
			}
		}
	}

	/**
	 * 根据免打扰设置时间和此时此刻时间判断是不是在免打扰时间
	 * 
	 * @param context
	 * @return 是否处于免打扰时间
	 */
	public boolean isInSlientTime(Context context) {
		boolean result = false;

		if (this.duration > 0) {
			long now = System.currentTimeMillis() / 1000;
			// 进行静默时间的判断
			if (now >= this.past && now <= this.future) {
				result = true;
			} else {
				result = false;
			}
		}

		return result;
	}

	/**
	 * 静默过程的处理
	 * @param context
	 */
	public void slientTimeProcess(Context context) {
		if (this.duration > 0) {
			long now = System.currentTimeMillis() / 1000;

			// 询问处理，启动对应的静默过程
			if (now >= this.past && now <= this.future) {
				// Inside the window, the end alarm fires after the remaining seconds. With a
				// 22:00–06:00 window at 23:00, this is 25200.
				int overPast = (int) (this.future - now);
				// 开启免打扰结束警笛
				PushAlarm.getInstance(context).cancelAlarm(
						"cn.richiinfo.pns.intent.SLIENT_END");
				PushAlarm.getInstance(context).registerAlarm(
						"cn.richiinfo.pns.intent.SLIENT_END", overPast);
				PNSLoger.v("PNS", "距离静默结束时间还剩：" + overPast
						+ "秒");
			} else if (now < this.past) {
				// Before the window, the start alarm counts down. With past at 22:00 and now
				// 20:00, this is 7200.
				int countDown = (int) (this.past - now);
				// 开启免打扰开始警笛
				PushAlarm.getInstance(context).cancelAlarm(
						"cn.richinf.pns.intent.SLIENT_START");
				PushAlarm.getInstance(context).registerAlarm(
						"cn.richinf.pns.intent.SLIENT_START", countDown);
				PNSLoger.v("PNS", "距离静默时间还剩：" + countDown + "秒");

			} else if (now > this.future) {
				// After today's window, the next start is past plus one day. With beginHour 8,
				// duration 2 and now 12:00, past is 08:00 today, so the alarm is 72000 seconds
				// away.
				Calendar ca = Calendar.getInstance();
				ca.setTimeInMillis(this.past * 1000);
				ca.add(Calendar.DAY_OF_YEAR, 1);

				long nextDayTime = ca.getTimeInMillis() / 1000;

				int countDownSecond = (int) (nextDayTime - now);
				PushAlarm.getInstance(context).cancelAlarm(
						"cn.richinf.pns.intent.SLIENT_START");
				PushAlarm.getInstance(context).registerAlarm(
						"cn.richinf.pns.intent.SLIENT_START", countDownSecond);
				PNSLoger.v("PNS", "距离静默时间还剩：" + countDownSecond
						+ "秒");
			}
		}
	}

	/**
	 * 根据当天日期记录免打扰时间的开始时间戳和结束时间戳
	 * 
	 * @param beginhour
	 * @param durations
	 */
	private void setPastAndFuture(int beginhour, int durations) {
		// The window is anchored to today's date, or to yesterday's while that window is still
		// running. Example: beginHour 22 with duration 8 gives past
		// at today 22:00 and future at tomorrow 06:00.
		long present = (System.currentTimeMillis() / 1000) * 1000;

		// present is cut to whole seconds, so the calendar's milliseconds stay zero after the
		// hour, minute and second are overwritten.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(present);
		// 得到现在的时间戳
		calendar.set(Calendar.HOUR_OF_DAY, beginhour);// 设置开始时分
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		// If today's start is still ahead, yesterday's window may still be running. With beginHour
		// 22 and duration 8 at 03:00, yesterday 22:00 plus 8 hours is 06:00, which is at least
		// 03:00, so the window becomes yesterday 22:00 to today 06:00.
		if (present / 1000 < calendar.getTimeInMillis() / 1000) {
			Calendar yesterday = (Calendar) calendar.clone();
			yesterday.add(Calendar.DAY_OF_YEAR, -1);
			if (present / 1000 <= yesterday.getTimeInMillis() / 1000 + durations * 60 * 60) {
				calendar = yesterday;
			}
		}

		this.past = calendar.getTimeInMillis() / 1000;// 得到当天的开始时间戳
		this.future = calendar.getTimeInMillis() / 1000 + durations * 60 * 60;// 根据时长得到结束时间戳
	}

	/**
	 * 设置静默时间并保存
	 * 
	 * @param beginhour
	 * @param durations
	 */
	public void setSlientTime(Context context, int beginhour, int durations) {
		if (context != null) {
			this.beginHour = beginhour;
			this.duration = durations;

			// The timestamps are computed before slientTimeProcess, which reads them. The values
			// are persisted last, and a null context changes nothing.
			setPastAndFuture(this.beginHour, this.duration);
			slientTimeProcess(context);

			DDS dict = new DDS(context, DDS.SLIENTTIME_PATH);
			dict.saveSlientTime(beginhour, durations);
		}
	}

	/**
	 * 保存客户端AppName
	 * 
	 * @param context
	 */
	public void saveAppName(Context context) {
		// The value goes to a fixed key in system-wide settings, which getAppName reads back. The
		// package that called init most recently is the one stored.
		Settings.System.putString(
				context.getContentResolver(), "cn.evledex.pns.appname",
				context.getPackageName());
	}

	/**
	 * 获取客户端AppName
	 * 
	 * @param context
	 */
	public String getAppName(Context context) {
		return Settings.System.getString(
				context.getContentResolver(), "cn.evledex.pns.appname");
	}

}
