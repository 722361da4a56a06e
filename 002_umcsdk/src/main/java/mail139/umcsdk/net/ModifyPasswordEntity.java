package mail139.umcsdk.net;

import mail139.umcsdk.framework.net.IReceiverListener;

/** Sets a new password, proved by the texted code. */
public class ModifyPasswordEntity extends JsonEntity {

	public ModifyPasswordEntity(String phoneNumber, String smsCode, String newPassword, IReceiverListener receiver) {
		super("modifypassword", receiver);
		put("phonenumber", phoneNumber);
		put("smscode", smsCode);
		put("newpassword", newPassword);
	}
}
