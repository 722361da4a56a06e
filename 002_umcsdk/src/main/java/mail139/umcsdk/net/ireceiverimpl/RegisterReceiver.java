package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.interfaces.CallbackRegister;

public class RegisterReceiver extends BaseReceiver {
	CallbackRegister registerCallback;

	public RegisterReceiver(CallbackRegister callback) {
		this.registerCallback = callback;
	}

	public void onReceive(AEntity entity) {
		super.onReceive(entity);
		String passId = null;
		boolean parsed = false;
		try {
			if (requestStatus) {
				passId = result.getString(TAG_PASSID);
				parsed = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (parsed) {
			registerCallback.onCallback(requestStatus, returnCode, desc, passId, exParam);
			return;
		}
		registerCallback.onCallback(false, returnCode, desc, null, null);
	}
}
