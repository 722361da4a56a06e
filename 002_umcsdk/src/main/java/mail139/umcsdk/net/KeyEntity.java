package mail139.umcsdk.net;

import mail139.umcsdk.framework.net.IReceiverListener;

/** Verifies a token. */
public class KeyEntity extends JsonEntity {
	private final String token;

	public KeyEntity(String token, IReceiverListener receiver) {
		super("verifytoken", receiver);
		this.token = token;
		put("token", token);
	}

	public String getToken() {
		return token;
	}
}
