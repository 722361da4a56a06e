/*
 * Turns a login-or-register reply into its callback, passing passId, mobile number and uid, plus
 * artifact and user status when the reply has them.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.interfaces.CallbackLoginAndRegister;

public class LoginAndRegisterReceiver extends BaseReceiver {
	CallbackLoginAndRegister loginAndRegisterCallback;
	public LoginAndRegisterReceiver(CallbackLoginAndRegister callback) {
		this.loginAndRegisterCallback = callback;
	}

	public void onReceive(AEntity entity) {
		super.onReceive(entity);
		try {
			if (requestStatus) {
				String passId = result.getString(TAG_PASSID);
				String mobileNo = result.getString(TAG_MOBILENO);
				String uid = result.getString(TAG_UID);
				// Artifact and userstat are optional and stay null when absent. A missing passid,
				// mobilenumber or uid throws and sends the all-null failure callback instead.
				String userStatus = null;
				String artifact = null;
				if (result.has(TAG_ARTIFACT)) {
					artifact = result.getString(TAG_ARTIFACT);
				}
				if (result.has("userstat")) {
					userStatus = result.getString("userstat");
				}
				loginAndRegisterCallback.onCallback(requestStatus,
						returnCode, desc, passId, mobileNo, uid, artifact,
						userStatus, exParam);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		loginAndRegisterCallback.onCallback(false, returnCode, desc,
				null, null, null, null, null, null);
		
	}
}
