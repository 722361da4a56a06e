package mail139.umcsdk.core;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import mail139.umcsdk.account.AccountService;
import mail139.umcsdk.broadcastreceiver.SmsReceiver;
import mail139.umcsdk.broadcastreceiver.SmsSendReceiver;
import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.interfaces.CallbackFreeLogin;
import mail139.umcsdk.interfaces.CallbackGetArtifact;
import mail139.umcsdk.interfaces.CallbackGetAuthToken;
import mail139.umcsdk.interfaces.CallbackGetKs;
import mail139.umcsdk.interfaces.CallbackGetPubKey;
import mail139.umcsdk.interfaces.CallbackLogin;
import mail139.umcsdk.interfaces.CallbackLoginAndRegister;
import mail139.umcsdk.interfaces.CallbackModifyPassword;
import mail139.umcsdk.interfaces.CallbackQrCodeConfirm;
import mail139.umcsdk.interfaces.CallbackQrCodeVertify;
import mail139.umcsdk.interfaces.CallbackRegister;
import mail139.umcsdk.interfaces.CallbackSMSCode;
import mail139.umcsdk.interfaces.CallbackTokenVerify;
import mail139.umcsdk.interfaces.CallbackUserInfo;
import mail139.umcsdk.net.AccountEntity;
import mail139.umcsdk.net.ArtifactEntity;
import mail139.umcsdk.net.EntityRequestSender;
import mail139.umcsdk.net.GetPubKeyRequest;
import mail139.umcsdk.net.KeyEntity;
import mail139.umcsdk.net.LoginAndRegisterEntity;
import mail139.umcsdk.net.LoginEntity;
import mail139.umcsdk.net.ModifyPasswordEntity;
import mail139.umcsdk.net.QrCodeConfirmEntity;
import mail139.umcsdk.net.QrCodeVerifyEntity;
import mail139.umcsdk.net.RegisterEntity;
import mail139.umcsdk.net.SmsCodeEntity;
import mail139.umcsdk.net.UserInfoEntity;
import mail139.umcsdk.net.ireceiverimpl.GetArtifactReceiver;
import mail139.umcsdk.net.ireceiverimpl.IReceiverGetKs;
import mail139.umcsdk.net.ireceiverimpl.LoginAndRegisterReceiver;
import mail139.umcsdk.net.ireceiverimpl.LoginReceiver;
import mail139.umcsdk.net.ireceiverimpl.ModifyPasswordReceiver;
import mail139.umcsdk.net.ireceiverimpl.PubKeyReceiver;
import mail139.umcsdk.net.ireceiverimpl.QrCodeConfirmReceiver;
import mail139.umcsdk.net.ireceiverimpl.QrCodeVerifyReceiver;
import mail139.umcsdk.net.ireceiverimpl.RegisterReceiver;
import mail139.umcsdk.net.ireceiverimpl.SmsCodeReceiver;
import mail139.umcsdk.net.ireceiverimpl.TokenVerifyReceiver;
import mail139.umcsdk.net.ireceiverimpl.UserInfoReceiver;

public class LoginFacade {

    public static SmsReceiver smsReceiver;
    private static SmsSendReceiver sendReceiver;

    public static void getUserInfo(String accessToken, CallbackUserInfo callback) {
        execute(new UserInfoEntity(accessToken, new UserInfoReceiver(callback)));
    }

    public static void getSmsCode(String phone, CallbackSMSCode callback) {
        execute(new SmsCodeEntity(phone, new SmsCodeReceiver(callback)));
    }

    public static void register(String phone, String password, String sms, CallbackRegister callback) {
        execute(new RegisterEntity(phone, password, sms, new RegisterReceiver(callback)));
    }

    public static void login(String phone, String password, CallbackLogin callback) {
        execute(new LoginEntity(phone, password, new LoginReceiver(callback)));
    }

    public static void doFreeLogin(Context context, CallbackFreeLogin callback) {
        PhoneHelper ph = PhoneHelper.getInstance(context);
        String imsi = "" + ph.getSubscriberId();
        String token = TokenStore.getInstance(context).getToken(imsi);
        Logger.logInfo("doFreeLogin IMSI:", imsi);
        Logger.logInfo("doFreeLogin token:", token == null || token.length() == 0 ? "" : "****");

        releaseReceiver(context, sendReceiver);
        releaseReceiver(context, smsReceiver);
        sendReceiver = new SmsSendReceiver(context, callback);
        context.registerReceiver(sendReceiver, new IntentFilter(
                "sent_sms_action"));
        SmsHelper.getInstance(context).sendSms();


        smsReceiver = new SmsReceiver(context, callback);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // 提高优先级
        intentFilter.setPriority(Integer.MAX_VALUE);
        context.registerReceiver(smsReceiver, intentFilter);
    }

    public static void verifyToken(String token, CallbackTokenVerify callback) {
        execute(new KeyEntity(token, new TokenVerifyReceiver(callback)));
    }

    public static void getArtifact(String phone, String imei, CallbackGetArtifact callback) {
        execute(new ArtifactEntity(phone, imei, new GetArtifactReceiver(callback)));
    }

    public static void modifyPassword(String phone, String oldPasswd, String newPasswd,
                                      CallbackModifyPassword callback) {
        execute(new ModifyPasswordEntity(phone, oldPasswd, newPasswd, new ModifyPasswordReceiver(
                callback)));
    }

    public static void unregisterReceivers(Context context) {
        if (sendReceiver != null) {
            context.unregisterReceiver(sendReceiver);
        }
        if (smsReceiver != null) {
            context.unregisterReceiver(smsReceiver);
        }
    }

    private static void execute(AEntity entity) {
        sendInBackground(entity);
    }

    private static void releaseReceiver(Context context, BroadcastReceiver receiver) {
        if (receiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // already unregistered
        }
    }

    private static void sendInBackground(AEntity entity) {
        final EntityRequestSender sender = new EntityRequestSender(entity);
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                sender.sendEntity();
            }
        });
        thread.start();
    }

    public static void verifyQrCode(String cookie, String userNumber, String token,
                                    CallbackQrCodeVertify callback) {
        execute(new QrCodeVerifyEntity(cookie, userNumber, token, new QrCodeVerifyReceiver(
                callback)));
    }

    public static void confirmQrCode(String cookie, String userNumber, String token,
                                     boolean agree, CallbackQrCodeConfirm callback) {
        execute(new QrCodeConfirmEntity(cookie, userNumber, token, agree, new QrCodeConfirmReceiver(
                callback)));
    }


    public static void getPubKey(String appId, String timestamp, String account,
                                 CallbackGetPubKey callback) {
        execute(new GetPubKeyRequest(appId, timestamp, account, new PubKeyReceiver(
                callback)));
    }

    public static Account[] getAccounts(Context context) {
        AccountService service = new AccountService(context);
        return service.getAccounts();
    }

    public static void getKs(Context context, String keyToken, String accountName, String encryptedCnonce,
                             String timestamp, String encryptedCredential, CallbackGetKs callback) {
        execute(new AccountEntity(context, keyToken, accountName, encryptedCnonce, encryptedCredential, timestamp,
                new IReceiverGetKs(context, callback)));
    }

    public static void getAuthToken(Context context, Account account, CallbackGetAuthToken callback) {
        AccountService service = new AccountService(context);
        service.getAuthToken(account, callback);
    }

    public static void loginAndRegister(String phoneNumber, String ks, CallbackLoginAndRegister callback) {
        execute(new LoginAndRegisterEntity(phoneNumber, ks, new LoginAndRegisterReceiver(callback)));
    }

}
