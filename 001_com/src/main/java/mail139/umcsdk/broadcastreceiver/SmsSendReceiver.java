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
	private Context context;
	public SmsSendReceiver(Context context, CallbackFreeLogin callback) {
		this.callback = callback;
		timer = new Timer();
		this.context = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		switch (getResultCode()) {
		case Activity.RESULT_OK:
			// 短信发送成功
			Logger.logDebug(TAG, "SendSms is Successful");
			if (timer != null) {
				timer.cancel();
				timer = new Timer();
			}
			timer.schedule(new LoginTimeoutTask(this.context, callback), 60000);
			break;
		default:
			// 发送短信失败
			Logger.logError(TAG, "SendSms is Failure");
			if (timer != null) {
				timer.cancel();
			}
			callback.onError("error");
			break;
		}
	}

}
