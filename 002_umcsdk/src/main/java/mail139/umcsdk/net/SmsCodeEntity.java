package mail139.umcsdk.net;

import mail139.umcsdk.framework.net.IReceiverListener;

/** Asks the server to text a verification code to the number. */
public class SmsCodeEntity extends JsonEntity {

	public SmsCodeEntity(String phoneNumber, IReceiverListener receiver) {
		super("smscode", receiver);
		put("phonenumber", phoneNumber);
	}
}
