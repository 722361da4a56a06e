/*
 * Wraps the Android AccountManager for accounts of type "mail139.umcsdk", keeping credentials as
 * per-account user data or passing them to the registered authenticator, and lists, queries and
 * removes those accounts. One lazily created instance holds the AccountManager taken from the
 * first Context supplied. Alias lookup reads the alias user-data key written at creation. Removal
 * first asks the authenticator, through updateCredentials, for the real account name before
 * deleting.
 */
package mail139.umcsdk.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;

import mail139.umcsdk.core.CryptoHelper;

public class AccountManagerWrapper {
	/**
	 * Shared instance, built on the first getInstance call and never replaced, so Context
	 * arguments passed to later calls are ignored.
	 */
	private static AccountManagerWrapper instance;
	private AccountManager accountManager;
	private Context context;

	private AccountManagerWrapper(Context context) {
		this.context = context;
		accountManager = AccountManager.get(context);
	}

	public static AccountManagerWrapper getInstance(Context context) {
		if (instance == null) {
			instance = new AccountManagerWrapper(context);
		}
		return instance;
	}

	public boolean addAccountWithToken(String phoneNumber, String token) {
		// The phone number is the account name and the password is empty; the token goes into user
		// data, where getToken reads it back. addAccountExplicitly returns false if the account
		// already exists.
		Account umcAccount = new Account(phoneNumber, "mail139.umcsdk");
		Bundle data = new Bundle();
		data.putString("mail139.umcsdk.token", token);
		return accountManager.addAccountExplicitly(umcAccount, "", data);
	}
	
	public Account[] getAccounts() {
		return accountManager.getAccountsByType("mail139.umcsdk");
	}
	
	public String getToken(Account account) {
		return accountManager.getUserData(account, "mail139.umcsdk.token");
	}
	
	public boolean addAccountWithCredentials(String name, String alias, String ks, String expireTime, String passId) {
		// Stores ks, alias, expiry and pass id under fixed user-data keys; findAccountByAlias
		// later matches on the alias key.
		Account umcAccount = new Account(name, "mail139.umcsdk");
		Bundle data = new Bundle();
		data.putString("mail139.umcsdk.account.ks", ks);
		data.putString("mail139.umcsdk.account.alias", alias);
		data.putString("mail139.umcsdk.account.ks.expire.time", expireTime);
		data.putString("mail139.umcsdk.account.passid", passId);
		return accountManager.addAccountExplicitly(umcAccount, "", data);
	}
	
    public AccountManagerFuture<Bundle> createAccount(String name, String alias, String ks, String expireTime, String passId, AccountManagerCallback<Bundle> callback) {
    	// The ks is passed through CryptoHelper.decryptByKey before it goes into the options
    	// bundle. The name travels in the bundle too, because addAccount takes only the account
    	// type. The null handler means the callback runs on the main thread.
    	ks = CryptoHelper.decryptByKey("KEY_HERE", ks);
    	
        Bundle data = new Bundle();
        data.putString("mail139.umcsdk.account.name", name);
        data.putString("mail139.umcsdk.account.ks", ks);
        data.putString("mail139.umcsdk.account.alias", alias);
        data.putString("mail139.umcsdk.account.ks.expire.time", expireTime);
        data.putString("mail139.umcsdk.account.passid", passId);
        
        return this.accountManager.addAccount("mail139.umcsdk", null, null, data, null, callback, null);
    }
	
	void fetchAuthToken(Account account, AccountManagerCallback<Bundle> callback) {
		// Requests the "Full access" token type with no options and no Activity. AccountService
		// reads the ks, pass id and expiry keys from the resulting bundle.
		accountManager.getAuthToken(account, "Full access", null, null, callback, null);
	}
	
	/**
	 * expiryAt is a decimal epoch-millisecond string, and null counts as not expired. For example,
	 * "1000" gives true once the clock passes 1000 ms. Non-numeric text makes parseLong throw
	 * NumberFormatException.
	 */
	public boolean isExpired(String expiryAt) {
		if (expiryAt == null) {
			return false;
		} else {
			long expiryAtLong = Long.parseLong(expiryAt);
			return System.currentTimeMillis() > expiryAtLong;
		}
	}
	
	public Account toAccount(String name) {
		return new Account(name, "mail139.umcsdk");
	}
	
	/**
	 * Returns the first account whose stored alias contains the given text as a substring, so
	 * "abc" matches an alias "xabcx". Accounts with no alias are skipped, and null means nothing
	 * matched.
	 */
	public Account findAccountByAlias(String alias) {
		for (Account account : getAccounts()) {
			String aliasInAccount = accountManager.getUserData(account, "mail139.umcsdk.account.alias");
			if (aliasInAccount != null && aliasInAccount.contains(alias)) {
				return account;
			}
		}
		
		return null;
	}
	
	/**
	 * This method is to delete an account of type "mail139.umcsdk".
	 */
	public void removeAccount(String alias) {
		removeAccountByAlias(alias, null);
	}
	
	/**
	 * updateCredentials on an account named after the alias lets the authenticator resolve the
	 * real account name. A non-empty name in the result removes that account. Otherwise, including
	 * on cancellation, authenticator or I/O failure, the account named by the alias itself is
	 * removed. Either way the caller's callback receives the removal result.
	 */
	public void removeAccountByAlias(final String alias, final AccountManagerCallback<Boolean> callback) {
		Bundle data = new Bundle();
		data.putString("mail139.umcsdk.account.alias", alias); 
		
		accountManager.updateCredentials(toAccount(alias), "Full access", data, null, new AccountManagerCallback<Bundle>() {
			@Override
			public void run(AccountManagerFuture<Bundle> future) {
				try {
					Bundle result = future.getResult();
					String name = result.getString("mail139.umcsdk.account.name");
					if (!TextUtils.isEmpty(name)) {
						accountManager.removeAccount(toAccount(name), callback, null);
						return;
					} 
				} catch (OperationCanceledException e) {
					e.printStackTrace();
				} catch (AuthenticatorException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				accountManager.removeAccount(toAccount(alias), callback, null);
			}
		}, null);
	}
}
