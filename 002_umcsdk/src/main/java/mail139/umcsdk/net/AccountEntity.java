package mail139.umcsdk.net;

import android.content.Context;

import mail139.umcsdk.framework.net.IReceiverListener;

/**
 * Signs in an account for a session key. The credential ("1:" and the password, or "2:" and a
 * texted code) and the client's nonce travel RSA-encrypted with the key that the key token
 * names; the server answers with what the key is derived from.
 */
public class AccountEntity extends JsonEntity {

	private final String accountName;

	public AccountEntity(Context context, String keyToken, String accountName, String encryptedCnonce,
			String encryptedCredential, String timestamp, IReceiverListener receiver) {
		super("ks", receiver);
		this.accountName = accountName;
		put("keytoken", keyToken);
		put("account", accountName);
		put("cnonce", encryptedCnonce);
		put("credential", encryptedCredential);
		put("timestamp", timestamp);
	}

	/** The name of the device account that the key is stored under. */
	public String getAccountName() {
		return accountName;
	}
}
