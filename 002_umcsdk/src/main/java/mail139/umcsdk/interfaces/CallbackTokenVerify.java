package mail139.umcsdk.interfaces;

/** Result of verifying a token. */
public interface CallbackTokenVerify {
	void onCallback(boolean success, String returnCode, String desc, String passId, String mobileNo, String uid,
			String exParam);
}
