package mail139.umcsdk.interfaces;

/** Result of a password login. */
public interface CallbackLogin {
	void onCallback(boolean success, String returnCode, String desc, String passId, String mobileNo, String uid,
			String userId, String artifact, String exParam);
}
