package mail139.umcsdk.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
    private CallbackFreeLogin mCallBack;
    private SmsObserver mSmsContentObserver;
    private Context mContext;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (LoginTimeoutTask.getCurrent() != null) {
                LoginTimeoutTask.getCurrent().cancel();
            }
            String body = (String) msg.obj;
            Logger.logInfo("This SmsMassage is :", TextUtils.isEmpty(body) ? "empty" : "received");
            if (!TextUtils.isEmpty(body)) {
                String[] parts = body.split("\\|");
                System.out.println("xyz:--->" + parts.length);
                if (parts.length > 0) {

                    if (parts[0].equals("r=1")) {
                        Logger.logError("Error Code:", "\u77ed\u4fe1\u767b\u5f55\u5931\u8d25\uff01");
                        mCallBack.onError("error");
                    } else if (parts[0].equals("r=0")) {

                        try {

                            String token = parts[1].split("=")[1];
                            String tokenSecret = parts[2].split("=")[1];

                            mCallBack.onSuccess(true,"000", token, tokenSecret);
                        } catch (Exception e) {
                            Logger.logError("Error Code:", "\u89e3\u6790\u77ed\u4fe1\u5931\u8d25\uff01");
                            mCallBack.onError("error");
                        }
                    } else {
                        Logger.logError("Error Code:", "\u89e3\u6790\u77ed\u4fe1\u5931\u8d25\uff01");
                        mCallBack.onError("error");
                    }

                } else {
                    Logger.logError("Error Code:", "\u63d0\u793a\u5ba2\u6237\u7aef\u8bfb\u53d6\u77ed\u4fe1\u5931\u8d25\uff01");
                    mCallBack.onError("error");
                }

            } else {
                Logger.logError("Error Code:", "\u63d0\u793a\u5ba2\u6237\u7aef\u8bfb\u53d6\u77ed\u4fe1\u5931\u8d25\uff01");
                mCallBack.onError("error");
            }
            SmsHelper.getInstance(mContext).deleteSms(body);//删除响应短信
            mContext.getContentResolver().unregisterContentObserver(mSmsContentObserver);
            LoginFacade.unregisterReceivers(mContext);
            super.handleMessage(msg);
        }
    };

    public SmsReceiver(Context context, CallbackFreeLogin callback) {
        mSmsContentObserver = new SmsObserver(context, handler);
        mContext = context;
        mCallBack = callback;
        context.getContentResolver().registerContentObserver(
                Uri.parse("content://sms/"), true, mSmsContentObserver);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();        // 接收由SMS传过来的数据
        Object[] pdus = (Object[]) bundle.get("pdus"); // 判断手机别Obj数组来接受短信
        SmsMessage[] msgs = new SmsMessage[pdus.length];
        for (int i = 0; i < pdus.length; i++) {
            msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);   // 获取短信内容
            String phoneNumber = msgs[i].getOriginatingAddress();       // 获取来信号码

            Logger.logError("SmsReceiver sender :", phoneNumber);

            String sender_phone = "5550100000";
            if (phoneNumber.equals(sender_phone)) {
                String body = msgs[i].getMessageBody();
                Message message = new Message();
                message.obj = body;
                handler.sendMessage(message);
                abortBroadcast();
            }
        }

    }

}
