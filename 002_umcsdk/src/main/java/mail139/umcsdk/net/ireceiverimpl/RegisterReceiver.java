package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.interfaces.CallbackRegister;

public class RegisterReceiver extends BaseReceiver {
	CallbackRegister registerCallback;

	public RegisterReceiver(CallbackRegister callback) {
		this.registerCallback = callback;
	}

	public void onReceive(AEntity rest) {
		super.onReceive(rest);
		try {
			if (requestStatus) {
				String passId = result.getString(TAG_PASSID);
				registerCallback.onCallback(requestStatus, returnCode, desc, passId, exParam);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		registerCallback.onCallback(false, returnCode, desc, null, null);
	}
}
