package mail139.umcsdk.interfaces;

/** Result of changing the password. */
public interface CallbackModifyPassword {
	void onCallback(boolean success, String errorCode, String desc);
}
