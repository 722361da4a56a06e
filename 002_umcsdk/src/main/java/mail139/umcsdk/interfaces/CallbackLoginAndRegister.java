package mail139.umcsdk.interfaces;

/** Result of a login that registers the user when needed. */
public interface CallbackLoginAndRegister {
	void onCallback(boolean success, String returnCode, String desc, String passId, String mobileNo, String uid,
			String artifact, String userStatus, String exParam);
}
