/*
 * Static entry point for the login SDK. Most operations pair a request entity with a receiver that
 * wraps the caller's callback, then hand the entity to EntityRequestSender on a new background
 * thread. doFreeLogin works by SMS instead: it registers receivers for the sent-SMS action and for
 * incoming SMS, then has SmsHelper send a message. The static receiver fields and receiverContext
 * track that registration until unregisterReceivers runs or the next doFreeLogin replaces it.
 * Account listing and auth tokens are delegated to AccountService.
 */
package mail139.umcsdk.core;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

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
import mail139.umcsdk.net.ireceiverimpl.IReceiverGetKs;

/**
 * Facade: UMC Login.
 */
public class LoginFacade {
	/**
	 * Receivers from the latest doFreeLogin call, kept static so a later call or
	 * unregisterReceivers can unregister them.
	 */
	private static SmsSendReceiver sendReceiver;
	public static SmsReceiver smsReceiver;
	/**
	 * Context the current receivers were registered on, since unregistering must use that same
	 * Context; unregisterReceivers sets it back to null.
	 */
	private static Context receiverContext;

	public static void getUserInfo(String freeToken, CallbackUserInfo callback) {
		execute(new UserInfoEntity(freeToken, new UserInfoReceiver(callback)));
	}

	public static void getSmsCode(String phoneNumber, CallbackSMSCode callback) {
		execute(new SmsCodeEntity(phoneNumber, new SmsCodeReceiver(callback)));
	}

	public static void register(String phoneNum, String password, String code, CallbackRegister callback) {
		execute(new RegisterEntity(phoneNum, password, code, new RegisterReceiver(callback)));
	}

	public static void login(String phoneNum, String password, CallbackLogin callback) {
		execute(new LoginEntity(phoneNum, password, new LoginReceiver(callback)));
	}

	public static void doFreeLogin(Context context, final CallbackFreeLogin callback) {

		// Concatenating "" turns a null subscriber ID into the string "null" rather than null, and
		// that string is the key for the token lookup. TokenStore returns "" when no token is
		// stored.
		String phoneNum = PhoneHelper.getInstance(context).getSubscriberId() + "";
		String token = TokenStore.getInstance(context).getToken(phoneNum);
		Logger.logInfo("doFreeLogin IMSI:", phoneNum);
		// Only whether a token exists is logged, masked as "****".
		Logger.logInfo("doFreeLogin token:", TextUtils.isEmpty(token) ? "" : "****");
		// Removes receivers left by an earlier call so repeated free logins don't stack
		// registrations; unregisterQuietly tolerates any already removed.
		if (receiverContext != null) {
			unregisterQuietly(receiverContext, sendReceiver);
			unregisterQuietly(receiverContext, smsReceiver);
		}
		receiverContext = context;
		sendReceiver = new SmsSendReceiver(context, callback);
		// The send-status receiver is registered before sendSms so a "sent_sms_action" broadcast
		// fired right after sending is still caught.
		context.registerReceiver(sendReceiver, new IntentFilter("sent_sms_action"));
		SmsHelper.getInstance(context).sendSms();

		// 接收短信通知
		smsReceiver = new SmsReceiver(context, callback);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Maximum priority puts this receiver ahead of lower-priority receivers for ordered
		// SMS_RECEIVED broadcasts.
		intentFilter.setPriority(Integer.MAX_VALUE);
		context.registerReceiver(smsReceiver, intentFilter);
	}

	public static void verifyToken(String token, CallbackTokenVerify callback) {
		execute(new KeyEntity(token, new TokenVerifyReceiver(callback)));
	}

	public static void getArtifact(String phoneNum, String password, CallbackGetArtifact callback) {
		execute(new ArtifactEntity(phoneNum, password, new GetArtifactReceiver(callback)));
	}

	public static void modifyPassword(String phoneNum, String oldPassword, String newPassword, CallbackModifyPassword callback) {
		execute(new ModifyPasswordEntity(phoneNum, oldPassword, newPassword, new ModifyPasswordReceiver(callback)));
	}

	/**
	 * LoginTimeoutTask calls this on timeout. Unregistering uses the given Context, which should
	 * be the one doFreeLogin used. Only receiverContext is cleared; the receiver fields keep their
	 * objects.
	 */
	public static void unregisterReceivers(Context context) {
		if (sendReceiver != null) {
			context.unregisterReceiver(sendReceiver);
		}
		// 结束短信监听
		if (smsReceiver != null) {
			context.unregisterReceiver(smsReceiver);
		}
		receiverContext = null;
	}

	/**
	 * Ignores null, and swallows the IllegalArgumentException that unregisterReceiver throws for a
	 * receiver not registered on that Context.
	 */
	private static void unregisterQuietly(Context context, BroadcastReceiver receiver) {
		if (receiver == null) {
			return;
		}
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// already unregistered
		}
	}

	private static void execute(AEntity entity) {
		// Every entity-based request in this class passes through here on its way to
		// sendInBackground.
		sendInBackground(entity);
	}

	private static void sendInBackground(AEntity entity) {
		// Each request gets its own new, unpooled thread running sendEntity, so the calling thread
		// returns immediately.
		final EntityRequestSender sender = new EntityRequestSender(entity);
		new Thread(new Runnable() {

			@Override
			public void run() {
				sender.sendEntity();

			}
		}).start();
	}

	public static void verifyQrCode(String appId, String qrCode, String expiretime, CallbackQrCodeVertify callbackQrCodeVertify) {
		execute(new QrCodeVerifyEntity(appId, qrCode, expiretime, new QrCodeVerifyReceiver(callbackQrCodeVertify)));
	}

	public static void confirmQrCode(String appId, String qrCode, String expiretime, boolean isAgreed, CallbackQrCodeConfirm callbackQrCodeConfirm) {
		execute(new QrCodeConfirmEntity(appId, qrCode, expiretime, isAgreed, new QrCodeConfirmReceiver(callbackQrCodeConfirm)));
	}

	public static void getPubKey(String appId, String timestamp, String account, CallbackGetPubKey callbackGetPubKey) {
        execute(new GetPubKeyRequest(appId, timestamp, account, new PubKeyReceiver(callbackGetPubKey)));
	}
	
	public static Account[] getAccounts(Context context) {
		// A new AccountService is built per call, but every one shares the single
		// AccountManagerWrapper.
		return new AccountService(context).getAccounts();
	}
	
	public static void getKs(Context context, String keyToken, String accountName, String encryptedCnonce, String timestamp, String encryptedCredential, CallbackGetKs callback) {
		// encryptedCredential is passed to AccountEntity before timestamp, the reverse of this
		// method's parameter order. IReceiverGetKs also receives the Context.
		execute(new AccountEntity(context, keyToken, accountName, encryptedCnonce, encryptedCredential, timestamp, new IReceiverGetKs(context, callback)));
	}
	
	
	public static void getAuthToken(Context context, Account account, CallbackGetAuthToken callback) {
		// Runs asynchronously through AccountManager. The callback gets either a verify value with
		// code "000" or failure code "802", and an expired account is removed first.
		new AccountService(context).getAuthToken(account, callback);
	}
	
	public static void loginAndRegister(String phoneNum, String alias, CallbackLoginAndRegister callback) {
		execute(new LoginAndRegisterEntity(phoneNum, alias, new LoginAndRegisterReceiver(callback)));
	}
}
