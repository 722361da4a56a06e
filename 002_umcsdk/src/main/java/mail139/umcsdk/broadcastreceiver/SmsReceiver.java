package mail139.umcsdk.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import mail139.umcsdk.core.LoginFacade;
import mail139.umcsdk.core.LoginTimeoutTask;
import mail139.umcsdk.core.Logger;
import mail139.umcsdk.core.SmsHelper;
import mail139.umcsdk.core.SmsObserver;
import mail139.umcsdk.interfaces.CallbackFreeLogin;

public class SmsReceiver extends BroadcastReceiver {
	private String TAG = "SmsReceiver";
	private SmsObserver mSmsContentObserver;
	private Context mContext;

	private CallbackFreeLogin mCallBack;

	public SmsReceiver(Context context, CallbackFreeLogin callback) {
		mSmsContentObserver = new SmsObserver(context, handler);

		this.mContext = context;
		this.mCallBack = callback;
		context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, mSmsContentObserver);
	}

	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that creates this receiver.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (LoginTimeoutTask.getCurrent() != null)
				LoginTimeoutTask.getCurrent().cancel();

			String smsContent = (String) msg.obj;
			Logger.logInfo("This SmsMassage is :", TextUtils.isEmpty(smsContent) ? "empty" : "received");
			if (!TextUtils.isEmpty(smsContent)) {
				// For a body like "r=0|id=123|token=abc", parts are "r=0", "id=123" and
				// "token=abc", giving accountId "123" and accountToken "abc". Only the text after
				// the first "=" and before any second "=" is kept. "r=1", any other first part, or
				// too few parts all end in onError.
				String[] parts = smsContent.split("\\|");
				System.out.println("dev:--->" + parts.length);
				if (parts.length > 0) {
					if (parts[0].equals("r=1")) {
						Logger.logError("Error Code:","短信登录失败！");
						mCallBack.onError("error");
					} else if (parts[0].equals("r=0")) {
						try {
							String accountId = parts[1].split("=")[1];
							String accountToken = parts[2].split("=")[1];
							System.out.println("dev:---> reply parsed");
							mCallBack.onSuccess(true, "000", accountId, accountToken);
						} catch (Exception e) {
							Logger.logError("Error Code:","解析短信失败！");
							mCallBack.onError("error");
						}
					} else {
						Logger.logError("Error Code:","解析短信失败！");
						mCallBack.onError("error");
					}
				} else {
					Logger.logError("Error Code:","提示客户端读取短信失败！");
					mCallBack.onError("error");
				}
			} else {
				Logger.logError("Error Code:","提示客户端读取短信失败！");
				mCallBack.onError("error");
			}
			// Cleanup runs whatever the outcome, so after the first handled reply the observer and
			// receivers are no longer registered.
			SmsHelper.getInstance(mContext).deleteSms(smsContent);
			mContext.getContentResolver().unregisterContentObserver(mSmsContentObserver);
			LoginFacade.unregisterReceivers(mContext);
			super.handleMessage(msg);
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		// Each PDU is checked on its own, so every PDU from the service number posts its own body
		// to the handler. abortBroadcast has effect only when the broadcast is ordered.
		Object[] pdus = (Object[]) intent.getExtras().get("pdus");
		SmsMessage[] message = new SmsMessage[pdus.length];
		for (int i = 0; i < pdus.length; i++) {
			message[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
			String sender = message[i].getOriginatingAddress();
			Logger.logError("SmsReceiver sender :", sender);
			// The sender must equal SERVICE_NUMBER exactly. Any other address is only logged.
			if (sender.equals(SmsHelper.SERVICE_NUMBER)) {
				String smsBody = message[i].getMessageBody();
				Message msg = new Message();
				msg.obj = smsBody;
				handler.sendMessage(msg);
				abortBroadcast();
			}
		}
	}
}
