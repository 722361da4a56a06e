package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.interfaces.CallbackQrCodeConfirm;

public class QrCodeConfirmReceiver extends BaseReceiver {
	CallbackQrCodeConfirm callback;

	public QrCodeConfirmReceiver(CallbackQrCodeConfirm callback) {
		this.callback = callback;
	}

	public void onReceive(AEntity entity) {
		super.onReceive(entity);
		callback.onCallback(requestStatus, returnCode, desc, exParam);
	}
}
