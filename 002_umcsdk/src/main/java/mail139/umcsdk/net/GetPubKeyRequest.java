package mail139.umcsdk.net;

import mail139.umcsdk.framework.net.IReceiverListener;

/** Asks for the server's RSA public key, and a key token that names it, to sign in an account. */
public class GetPubKeyRequest extends JsonEntity {

	public GetPubKeyRequest(String appId, String timestamp, String account, IReceiverListener receiver) {
		super("pubkey", receiver);
		put("appid", appId);
		put("timestamp", timestamp);
		put("account", account);
	}
}
