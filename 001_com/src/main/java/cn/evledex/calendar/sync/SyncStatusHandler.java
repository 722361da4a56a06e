/*
 * Dispatches sync results posted to this Handler to two abstract callbacks. A failure message must
 * carry an Object[] holding an Integer code and a String text, a completion message an Object[]
 * holding one Boolean; other what values are ignored.
 */
package cn.evledex.calendar.sync;

import android.os.Handler;
import android.os.Message;

/**
 * 同步状态监听
 * 
 */
public abstract class SyncStatusHandler extends Handler {

	final static String TAG = "SyncStatusHandler";

	public static final int MSG_SYNC_FAILURE = 1;
	public static final int MSG_SYNC_COMPLETE = 2;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_SYNC_FAILURE:
			Object[] args = (Object[]) msg.obj;
			onSyncFailure((Integer) args[0], (String) args[1]);
			break;
		case MSG_SYNC_COMPLETE:
			args = (Object[]) msg.obj;
			onSyncComplete((Boolean) args[0]);
			break;
		}
	}

	/**
	 * 处理同步失败
	 * 
	 * @param error
	 * @param msg
	 */
	public abstract void onSyncFailure(int error, String msg);

	/**
	 * 处理同步完成
	 */

	public abstract void onSyncComplete(boolean isNeedReload);
}
