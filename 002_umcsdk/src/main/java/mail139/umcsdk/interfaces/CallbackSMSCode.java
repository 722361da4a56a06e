package mail139.umcsdk.interfaces;

/** Result of asking the server to text a verification code. */
public interface CallbackSMSCode {
	void onCallback(boolean success, String errorCode, String desc);
}
