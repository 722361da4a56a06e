package mail139.umcsdk.account;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

import mail139.umcsdk.core.CryptoHelper;
import mail139.umcsdk.core.DeviceId;
import mail139.umcsdk.core.KsUtils;
import mail139.umcsdk.interfaces.CallbackGetAuthToken;

public class AccountService {
	private AccountManagerWrapper wrapper;

	public AccountService(Context context) {
		wrapper = AccountManagerWrapper.getInstance(context);
	}
	
	/**
	 * This method is to get all accounts of type "mail139.umcsdk".
	 */
	public Account[] getAccounts() {
		return wrapper.getAccounts();
	}
	
	/**
	 * This method is to find the account with specified alias.
	 * 
	 * @param alias the alias of the account to find
	 * @return an Account object if successful, null if not found
	 */
	public Account findAccountByAlias(String alias) {
		return wrapper.findAccountByAlias(alias);
	}

	/**
	 * This method is to get the number of accounts of type "mail139.umcsdk".
	 */
	public int getAccountCount() {
		return getAccounts().length;
	}
	
	/**
	 * This method is to get the authentication token.
	 * 
	 * @param callback your callback to be triggered when fetched token.
	 */
	public void getAuthToken(final Account account, final CallbackGetAuthToken callback) {
		wrapper.fetchAuthToken(account, new AccountManagerCallback<Bundle>() {
			@Override public void run(AccountManagerFuture<Bundle> future) {
				try {
					Bundle bundle = future.getResult();
					String ks = bundle.getString("mail139.umcsdk.account.ks");
					String passId = bundle.getString("mail139.umcsdk.account.passid");
					String expireTime = bundle.getString("mail139.umcsdk.account.ks.expire.time");
					if (wrapper.isExpired(expireTime)) {
						removeAccount(account.name);
					} else {
						if (ks != null) {
							ks = CryptoHelper.encryptByKey("KEY_HERE", ks);
							String nonce = KsUtils.generateUuid();
							long timestamp = System.currentTimeMillis();
							String encrypData = timestamp + "";
							String veryContent = passId + nonce + encrypData;
							String verify = KsUtils.encrypt(ks, veryContent);
							String deviceId = DeviceId.getDeviceId();
							callback.onCallback(true, "000", "get auth token success", passId, verify, nonce, encrypData, deviceId);
							return;
						}
					}
				} catch (OperationCanceledException e) {
					e.printStackTrace();
				} catch (AuthenticatorException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				callback.onCallback(false, "802", "acount has expired, please relogin", null, null, null, null, null);
			}
		});
	}
	
	/**
	 * This method is to delete an account of type "mail139.umcsdk".
	 */
	public void removeAccount(final String alias) {
		wrapper.removeAccount(alias);
	}
}
