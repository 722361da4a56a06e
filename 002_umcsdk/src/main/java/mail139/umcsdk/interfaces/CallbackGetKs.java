package mail139.umcsdk.interfaces;

import android.accounts.Account;

/** Result of getting a session key: the stored account that holds it. */
public interface CallbackGetKs {
	void onCallback(boolean success, String returnCode, String desc, Account account);
}
