package mail139.umcsdk.interfaces;

/** Result of a sign-in: the token that the mail server checks. */
public interface CallbackGetAuthToken {
	void onCallback(boolean success, String errorCode, String desc, String passId, String authToken,
			String tokenNonce, String tokenTimeStamp, String machineCode);
}
