/*
 * Turns a token verification reply into its callback. On success it also stores an account named
 * by the mobile number, holding the entity's token encrypted with DesCipher.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.UMCSDK;
import mail139.umcsdk.account.AccountManagerWrapper;
import mail139.umcsdk.core.DesCipher;
import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.interfaces.CallbackTokenVerify;
import mail139.umcsdk.net.KeyEntity;

public class TokenVerifyReceiver extends BaseReceiver {
	CallbackTokenVerify tokenVerifyCallback;

	public TokenVerifyReceiver(CallbackTokenVerify callback) {
		this.tokenVerifyCallback = callback;
	}

	public void onReceive(AEntity entity) {
		super.onReceive(entity);
		try {
			if (requestStatus) {
				String mobileNo = result.getString(TAG_MOBILENO);
				String passId = result.getString(TAG_PASSID);
				String uid = result.getString(TAG_UID);
			
				tokenVerifyCallback.onCallback(requestStatus, returnCode, desc, passId, mobileNo,
						uid, exParam);
				// The store runs after the success callback in its own try block, so a storage
				// error is only printed and cannot trigger the outer failure callback a second
				// time.
				try {
					AccountManagerWrapper wrapper = AccountManagerWrapper.getInstance(UMCSDK.getInstance().getContext());
					wrapper.addAccountWithToken(mobileNo, new DesCipher("12345678").encrypt(((KeyEntity)entity).getToken()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		tokenVerifyCallback.onCallback(false, returnCode, desc, null, null, null, null);
	}
}
