package mail139.umcsdk.net;

import mail139.umcsdk.framework.net.IReceiverListener;

/** Asks who the holder of a token is. */
public class UserInfoEntity extends JsonEntity {

	public UserInfoEntity(String token, IReceiverListener receiver) {
		super("userinfo", receiver);
		put("token", token);
	}
}
