package mail139.umcsdk;

import android.accounts.Account;
import android.content.Context;

import mail139.umcsdk.account.AccountService;
import mail139.umcsdk.core.KsUtils;
import mail139.umcsdk.core.LoginFacade;
import mail139.umcsdk.core.PrefsHelper;
import mail139.umcsdk.interfaces.CallbackGetAuthToken;
import mail139.umcsdk.interfaces.CallbackGetKs;
import mail139.umcsdk.interfaces.CallbackGetPubKey;
import mail139.umcsdk.interfaces.CallbackModifyPassword;
import mail139.umcsdk.interfaces.CallbackRegister;
import mail139.umcsdk.interfaces.CallbackSMSCode;

/**
 * The login SDK's entry point for 139 phone-number accounts. A sign-in asks for the server's
 * public key, sends the credential encrypted with it to get a session key, keeps the key in a
 * device account, and hands back the token that the mail server checks.
 */
public class UMCSDK {

	/** The setting that holds the sign-in server's address. */
	public static final String SERVER_URL_KEY = "UMC_SERVER_URL";
	private static final String DEFAULT_SERVER_URL = "https://passport.mail139.example/umc/";
	private static final String APP_ID = "mail139";

	private static final UMCSDK INSTANCE = new UMCSDK();

	private Context context;

	public static UMCSDK getInstance() {
		return INSTANCE;
	}

	/** Keeps the application context; the app calls it when it starts. */
	public void init(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public Context getContext() {
		return context;
	}

	/** The sign-in server's address, ending in "/". */
	public String getServerUrl() {
		String url = PrefsHelper.getInstance().getString2(context, SERVER_URL_KEY);
		return url.length() > 0 ? url : DEFAULT_SERVER_URL;
	}

	/**
	 * Signs in with a password (type "1") or a texted code (type "2") and tells the callback the
	 * token for the mail server.
	 */
	public void login(final Context context, final String user, final String credential, final String loginType,
			final CallbackGetAuthToken callback) {
		init(context);
		LoginFacade.getPubKey(APP_ID, String.valueOf(System.currentTimeMillis()), user, new CallbackGetPubKey() {
			@Override
			public void onCallback(boolean success, String returnCode, String desc, String pubKey, String keyToken,
					String account) {
				if (!success) {
					callback.onCallback(false, returnCode, desc, null, null, null, null, null);
					return;
				}
				String cnonce = KsUtils.generateUuid();
				String timestamp = String.valueOf(System.currentTimeMillis());
				KsUtils.saveCnonce(context, cnonce);
				KsUtils.saveTimeStamp(context, timestamp);
				LoginFacade.getKs(context, keyToken, user, KsUtils.decrypt(pubKey, cnonce), timestamp,
						KsUtils.decrypt(pubKey, loginType + ":" + credential), new CallbackGetKs() {
							@Override
							public void onCallback(boolean success, String returnCode, String desc, Account account) {
								if (success && account != null) {
									LoginFacade.getAuthToken(context, account, callback);
								} else {
									callback.onCallback(false, returnCode, desc, null, null, null, null, null);
								}
							}
						});
			}
		});
	}

	/** The device account of the user, or null when the user has not signed in here. */
	public Account getAccount(Context context, String user) {
		init(context);
		return new AccountService(context).findAccountByAlias(user);
	}

	/** A new token from the user's stored session key, without the server. */
	public void getAuthToken(Context context, Account account, CallbackGetAuthToken callback) {
		init(context);
		LoginFacade.getAuthToken(context, account, callback);
	}

	/** Removes the user's device account and so its session key. */
	public void logOut(Context context, String user) {
		init(context);
		new AccountService(context).removeAccount(user);
	}

	public void getSmsCode(String phoneNumber, CallbackSMSCode callback) {
		LoginFacade.getSmsCode(phoneNumber, callback);
	}

	public void register(String phoneNumber, String password, String smsCode, CallbackRegister callback) {
		LoginFacade.register(phoneNumber, password, smsCode, callback);
	}

	/** Sets a new password for the number, proved by the texted code. */
	public void modifyPassword(String smsCode, String phoneNumber, String newPassword,
			CallbackModifyPassword callback) {
		LoginFacade.modifyPassword(phoneNumber, smsCode, newPassword, callback);
	}
}
