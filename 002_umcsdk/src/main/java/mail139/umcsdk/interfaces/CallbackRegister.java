package mail139.umcsdk.interfaces;

/** Result of registering a passport. */
public interface CallbackRegister {
	void onCallback(boolean success, String errorCode, String desc, String passId, String exParam);
}
