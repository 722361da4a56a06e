package mail139.umcsdk.interfaces;

/** Result of confirming a QR code login. */
public interface CallbackQrCodeConfirm {
	void onCallback(boolean success, String returnCode, String desc, String exParam);
}
