package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.interfaces.CallbackQrCodeVertify;

public class QrCodeVerifyReceiver extends BaseReceiver {
	CallbackQrCodeVertify callback;

	public QrCodeVerifyReceiver(CallbackQrCodeVertify callback) {
		this.callback = callback;
	}

	public void onReceive(AEntity entity) {
		super.onReceive(entity);
		callback.onCallback(requestStatus, returnCode, desc, exParam);
	}
}
