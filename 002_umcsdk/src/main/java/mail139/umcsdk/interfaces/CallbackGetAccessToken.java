package mail139.umcsdk.interfaces;

/** Result of the authorization page. */
public interface CallbackGetAccessToken {
	void onCallback(boolean success, String errorCode, String desc, String token, String codeType, String exParam);
}
