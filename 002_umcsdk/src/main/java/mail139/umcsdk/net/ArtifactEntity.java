package mail139.umcsdk.net;

import mail139.umcsdk.framework.net.IReceiverListener;

/** Asks for an artifact for the number. */
public class ArtifactEntity extends JsonEntity {

	public ArtifactEntity(String phoneNumber, String password, IReceiverListener receiver) {
		super("artifact", receiver);
		put("phonenumber", phoneNumber);
		put("password", password);
	}
}
