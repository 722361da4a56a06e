package mail139.umcsdk.interfaces;

/** Result of the SMS free login. */
public interface CallbackFreeLogin {
	void onSuccess(boolean success, String code, String id, String token);

	void onError(String error);
}
