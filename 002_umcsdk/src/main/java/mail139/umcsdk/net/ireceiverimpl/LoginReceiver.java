/*
 * Turns a login reply into its callback, with the user's identifiers, artifact and extra
 * parameters on success, or nulls on failure.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.interfaces.CallbackLogin;

public class LoginReceiver extends BaseReceiver {
	CallbackLogin loginCallback;

	public LoginReceiver(CallbackLogin callback) {
		this.loginCallback = callback;
	}

	public void onReceive(AEntity entity) {
		super.onReceive(entity);
		try {
			if (requestStatus) {
				String passId = result.getString(TAG_PASSID);
				String mobileNo = result.getString(TAG_MOBILENO);
				String uid = result.getString(TAG_UID);
				String artifact = null;
				// Unlike the artifact, userid is required: without it getString throws and the
				// failure callback runs with false even for code "000".
				String userId = result.getString(TAG_USERID);
				if (result.has(TAG_ARTIFACT)) {
					artifact = result.getString(TAG_ARTIFACT);
				}
				loginCallback.onCallback(requestStatus, returnCode,
						desc, passId, mobileNo, uid, userId, artifact, exParam);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		loginCallback.onCallback(false, returnCode,
				desc, null, null, null, null, null, null);
	}

}
