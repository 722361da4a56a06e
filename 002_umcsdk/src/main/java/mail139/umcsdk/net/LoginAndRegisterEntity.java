package mail139.umcsdk.net;

import mail139.umcsdk.framework.net.IReceiverListener;

/** Signs in the number, registering it when needed. */
public class LoginAndRegisterEntity extends JsonEntity {

	public LoginAndRegisterEntity(String phoneNumber, String alias, IReceiverListener receiver) {
		super("loginandregister", receiver);
		put("phonenumber", phoneNumber);
		put("alias", alias);
	}
}
