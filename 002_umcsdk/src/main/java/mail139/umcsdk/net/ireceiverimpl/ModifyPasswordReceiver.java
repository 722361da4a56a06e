/*
 * Forwards the common status, result code and description of a password change reply to its
 * callback, with no further fields read.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.interfaces.CallbackModifyPassword;

public class ModifyPasswordReceiver extends BaseReceiver {
	CallbackModifyPassword modifyPasswordCallback;
	
	public ModifyPasswordReceiver(CallbackModifyPassword callback) {
		this.modifyPasswordCallback = callback;
	}

	public void onReceive(AEntity entity) {
		super.onReceive(entity);
		modifyPasswordCallback.onCallback(requestStatus, returnCode, desc);
	}

}
