/*
 * Turns a user info reply into its callback, passing passId and the register flag with extra
 * parameters on success.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.interfaces.CallbackUserInfo;

public class UserInfoReceiver extends BaseReceiver {
	CallbackUserInfo userInfoCallback;

	public UserInfoReceiver(CallbackUserInfo callback) {
		this.userInfoCallback = callback;
	}

	public void onReceive(AEntity entity) {
		super.onReceive(entity);
		try {
			if (requestStatus) {
				String passId = result.getString(TAG_PASSID);
				// The flag is required; a reply without it, or without passid, leads to the
				// failure callback with nulls.
				String flag = result.getString(TAG_REGISTER_FLAG);

				userInfoCallback.onCallback(requestStatus, returnCode,
						desc, passId, flag, exParam);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		userInfoCallback.onCallback(false, returnCode,
			desc, null, null, null);
	}

}
