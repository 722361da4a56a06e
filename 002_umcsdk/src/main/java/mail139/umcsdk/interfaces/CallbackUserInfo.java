package mail139.umcsdk.interfaces;

/** Result of asking for user information. */
public interface CallbackUserInfo {
	void onCallback(boolean success, String returnCode, String desc, String passId, String flag, String exParam);
}
