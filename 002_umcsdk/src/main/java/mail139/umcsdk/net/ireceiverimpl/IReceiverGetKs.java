/*
 * Handles the key-token reply. On success it reads the identity fields, derives a hashed key
 * string, replaces any stored account of the same name with a new one holding that key, and only
 * then reports the outcome. Account removal and creation finish in AccountManager callbacks, so
 * the final report comes from whichever callback ends the chain, with code 811 if removal fails
 * and 810 if saving fails. Shared fields carry the reply values from onReceive into these later
 * steps.
 */
package mail139.umcsdk.net.ireceiverimpl;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import mail139.umcsdk.account.AccountManagerWrapper;
import mail139.umcsdk.core.CryptoHelper;
import mail139.umcsdk.core.KsUtils;
import mail139.umcsdk.core.Logger;
import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.interfaces.CallbackGetKs;
import mail139.umcsdk.net.AccountEntity;

public class IReceiverGetKs extends BaseReceiver {
	CallbackGetKs callbackKs;
	String tag = "IReceiverGetKs";
	private String mAccountName;
	private String mKs;
	private Context mContext;
	private Account mAccount;
	protected static final String TAG_KEY_TOKEN = "keytoken";
	protected static final String TAG_HASH_TYPE = "hashtype";
	protected static final String TAG_NONCE = "nonce";
	protected static final String TAG_EXPIRE_TIME = "expiretime";
	private String mPassId;
	private String mMobileNumber;
	private String mEmail;
	private String mHashType;
	private String mNonce;
	private String mExpireTime;

	public IReceiverGetKs(Context context, CallbackGetKs callback) {
		this.callbackKs = callback;
		this.mContext = context;
	}

	public void onReceive(AEntity entity) {
		super.onReceive(entity);
		try {
			if (requestStatus) {
				mAccountName = ((AccountEntity) entity).getAccountName();
				// Each of these six reply fields is required; a missing one throws, and the catch
				// reports failure with the current code and a null account.
				mPassId = result.getString(TAG_PASSID);
				mMobileNumber = result.getString(TAG_MOBILENO);
				mEmail = result.getString(TAG_EMAIL);
				mHashType = result.getString(TAG_HASH_TYPE);
				mNonce = result.getString(TAG_NONCE);
				mExpireTime = result.getString(TAG_EXPIRE_TIME);
				parseResult();
			} else {
				onCallResult();
			}
		} catch (Exception e) {
			e.printStackTrace();
			requestStatus = false;
			onCallResult();
		}
	}

	/**
	 * Hashes passId, a client nonce, the server nonce and a time stamp, joined in that order. Hash
	 * type "1" gives an MD5 hex string, "2" gives a SHA-1 hex string, and any other type leaves
	 * the result null.
	 */
	private String generateKs() {
		String ks = null;
		String cNonce = KsUtils.getCNonce(mContext);
		String timeStamp = KsUtils.getTimeStamp();
		StringBuilder sb = new StringBuilder();
		sb.append(mPassId).append(cNonce).append(mNonce).append(timeStamp);
		if (mHashType.equals("1")) {
			ks = CryptoHelper.md5Hex(sb.toString());
		} else if (mHashType.equals("2")) {
			ks = CryptoHelper.sha1Hex(sb.toString());
		}
		return ks;
	}

	private void parseResult() {
		mKs = generateKs();
		// Joins mobile number, email and passId with "@@"; for example "m", "e" and "p" give
		// "m@@e@@p".
		final String extraInfo = new StringBuilder(mMobileNumber).append("@@")
				.append(mEmail).append("@@").append(mPassId).toString();
		final AccountManagerWrapper accountManager = AccountManagerWrapper
				.getInstance(mContext);
		if (TextUtils.isEmpty(mAccountName)) {
			mAccountName = "";
		}
		final Account account = accountManager.toAccount(mAccountName);
		Logger.logDebug(tag, "account is :" + account);
		// An existing account of this name is removed first, and the new one is saved only after
		// removal reports true; a false result or a caught exception ends with code 811.
		if (account != null) {
			accountManager.removeAccountByAlias(mAccountName,
					new AccountManagerCallback<Boolean>() {
						public void run(AccountManagerFuture<Boolean> future) {
							try {
								boolean result = future.getResult();
								Logger.logDebug(tag, "del account result :"
										+ result);
								if (result) {
									saveAccount(extraInfo, accountManager);
									return;
								}
							} catch (OperationCanceledException e) {
								e.printStackTrace();
							} catch (AuthenticatorException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							setKsFailed("remove last ks failed", "811");
						}
					});
		} else {
			saveAccount(extraInfo, accountManager);
		}

	}

	/**
	 * Sets the account handed to the callback; it is called only after a successful save and is
	 * cleared again by setKsFailed.
	 */
	void setAccount(String accountName) {
		mAccount = new Account(accountName, "mail139.umcsdk");
	}

	void saveAccount(final String extraInfo,
			final AccountManagerWrapper accountManager) {
		accountManager.createAccount(mAccountName, extraInfo, mKs, mExpireTime,
				mPassId, new AccountManagerCallback<Bundle>() {
					public void run(AccountManagerFuture<Bundle> future) {
						try {
							Logger.logDebug(tag, "AccountManager Callback");
							Bundle result = future.getResult();
							// Saving counts as successful only when the returned bundle has
							// account_add_result set to true.
							boolean success = result
									.getBoolean("account_add_result");
							Logger.logDebug(tag, "AccountManager Callback success:" + success);
							if (success) {
								setAccount(mAccountName);
								onCallResult();
								return;
							}
						} catch (OperationCanceledException e) {
							e.printStackTrace();
						} catch (AuthenticatorException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						setKsFailed("save ks failed", "810");
					}
				});
	}

	/**
	 * Overwrites the status, code and description read from the reply, so the callback reports the
	 * account-step failure instead of the server's "000".
	 */
	void setKsFailed(String desc, String returnCode) {
		Log.d(tag, desc);
		requestStatus = false;
		this.returnCode = returnCode;
		this.desc = desc;
		mAccount = null;
		onCallResult();
	}

	/**
	 * Common exit for the outcomes above; it skips reporting when no callback was given.
	 */
	void onCallResult() {
		if (callbackKs != null) {
			callbackKs.onCallback(requestStatus, returnCode, desc,
					mAccount);
		}
	}

}
