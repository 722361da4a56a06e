package mail139.umcsdk.net;

import mail139.umcsdk.framework.net.IReceiverListener;

/** Registers a passport for the number, proved by the texted code. */
public class RegisterEntity extends JsonEntity {

	public RegisterEntity(String phoneNumber, String password, String smsCode, IReceiverListener receiver) {
		super("register", receiver);
		put("phonenumber", phoneNumber);
		put("password", password);
		put("smscode", smsCode);
	}
}
