package mail139.umcsdk.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The authenticator of "mail139.umcsdk" accounts, which keep a signed-in user's session key.
 * It creates them with the key and its details as user data, hands the key out as the auth
 * token's bundle, finds an account by its alias and allows its removal.
 */
public class AuthenticatorService extends Service {

	private static final String KEY_NAME = "mail139.umcsdk.account.name";
	private static final String KEY_KS = "mail139.umcsdk.account.ks";
	private static final String KEY_ALIAS = "mail139.umcsdk.account.alias";
	private static final String KEY_EXPIRE = "mail139.umcsdk.account.ks.expire.time";
	private static final String KEY_PASSID = "mail139.umcsdk.account.passid";

	private Authenticator authenticator;

	@Override
	public void onCreate() {
		super.onCreate();
		authenticator = new Authenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return authenticator.getIBinder();
	}

	public static class Authenticator extends AbstractAccountAuthenticator {

		private final Context context;

		public Authenticator(Context context) {
			super(context);
			this.context = context;
		}

		private AccountManager manager() {
			return AccountManager.get(context);
		}

		@Override
		public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
				String[] requiredFeatures, Bundle options) {
			Account account = new Account(options.getString(KEY_NAME), accountType);
			Bundle userData = new Bundle();
			for (String key : new String[] { KEY_KS, KEY_ALIAS, KEY_EXPIRE, KEY_PASSID }) {
				userData.putString(key, options.getString(key));
			}
			Bundle result = new Bundle();
			result.putBoolean("account_add_result", manager().addAccountExplicitly(account, "", userData));
			result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
			result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
			return result;
		}

		@Override
		public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
				Bundle options) {
			Bundle result = new Bundle();
			for (String key : new String[] { KEY_KS, KEY_EXPIRE, KEY_PASSID }) {
				result.putString(key, manager().getUserData(account, key));
			}
			result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
			result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
			return result;
		}

		/** Finds the account whose alias holds the one given; its name comes back under KEY_NAME. */
		@Override
		public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
				Bundle options) {
			Bundle result = new Bundle();
			String alias = options == null ? null : options.getString(KEY_ALIAS);
			for (Account stored : manager().getAccountsByType(account.type)) {
				String storedAlias = manager().getUserData(stored, KEY_ALIAS);
				if (alias != null && storedAlias != null && storedAlias.contains(alias)) {
					result.putString(KEY_NAME, stored.name);
				}
			}
			return result;
		}

		@Override
		public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) {
			Bundle result = new Bundle();
			result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
			return result;
		}

		@Override
		public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
			return null;
		}

		@Override
		public String getAuthTokenLabel(String authTokenType) {
			return authTokenType;
		}

		@Override
		public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
			Bundle result = new Bundle();
			result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
			return result;
		}
	}
}
