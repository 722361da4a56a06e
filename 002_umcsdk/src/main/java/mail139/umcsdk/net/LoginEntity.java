package mail139.umcsdk.net;

import mail139.umcsdk.framework.net.IReceiverListener;

/** Signs in with number and password. */
public class LoginEntity extends JsonEntity {

	public LoginEntity(String phoneNumber, String password, IReceiverListener receiver) {
		super("login", receiver);
		put("phonenumber", phoneNumber);
		put("password", password);
	}
}
