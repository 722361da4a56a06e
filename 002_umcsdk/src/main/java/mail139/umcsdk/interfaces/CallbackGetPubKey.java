package mail139.umcsdk.interfaces;

/** Result of asking for the server's public key. */
public interface CallbackGetPubKey {
	void onCallback(boolean success, String returnCode, String desc, String pubKey, String keyToken, String account);
}
