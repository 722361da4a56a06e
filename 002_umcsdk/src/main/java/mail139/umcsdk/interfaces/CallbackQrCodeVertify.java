package mail139.umcsdk.interfaces;

/** Result of verifying a QR code. */
public interface CallbackQrCodeVertify {
	void onCallback(boolean success, String returnCode, String desc, String exParam);
}
