/*
 * Forwards the common status, result code and description of an SMS code reply to its callback; no
 * other reply fields are used.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.interfaces.CallbackSMSCode;

public class SmsCodeReceiver extends BaseReceiver {
	CallbackSMSCode smsCodeCallback;

	public SmsCodeReceiver(CallbackSMSCode callback) {
		this.smsCodeCallback = callback;
	}

	public void onReceive(AEntity entity) {
		super.onReceive(entity);
		smsCodeCallback.onCallback(requestStatus,returnCode, desc);
	}

}
