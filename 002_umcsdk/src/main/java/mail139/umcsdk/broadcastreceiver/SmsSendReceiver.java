/*
 * Receives the send status of the login SMS. A successful send starts a 60-second
 * LoginTimeoutTask, and any other result code reports "error" to the callback.
 */
package mail139.umcsdk.broadcastreceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Timer;

import mail139.umcsdk.core.LoginTimeoutTask;
import mail139.umcsdk.core.Logger;
import mail139.umcsdk.interfaces.CallbackFreeLogin;

public class SmsSendReceiver extends BroadcastReceiver {
	
	private static final String TAG = "SmsSendReceiver:";
	
	private CallbackFreeLogin callback;
	private Timer timer;
	private Context mContext;
	public SmsSendReceiver(Context context,CallbackFreeLogin callback) {
		this.callback = callback;
		timer = new Timer();
		mContext = context;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		switch (getResultCode()) {
			case Activity.RESULT_OK:
				Logger.logDebug(TAG, "SendSms is Successful");
				// A cancelled Timer cannot schedule again, so it is replaced. Each successful send
				// therefore drops any earlier timeout and restarts the 60-second window.
				if (timer != null){
					timer.cancel();
					timer = new Timer();
				}
				//60秒定时器
				timer.schedule(new LoginTimeoutTask(mContext,callback), 60000L);
				break;
				
			default:
				Logger.logError(TAG, "SendSms is Failure");
				// On failure any pending timeout is stopped first, so the caller gets only this
				// error and not a later timeout as well.
				if (timer != null) {
					timer.cancel();
				}
				callback.onError("error");
				break;
		}
	}

}
