package mail139.umcsdk.net;

import mail139.umcsdk.framework.net.IReceiverListener;

/** Verifies a scanned QR code. */
public class QrCodeVerifyEntity extends JsonEntity {

	public QrCodeVerifyEntity(String appId, String qrCode, String expireTime, IReceiverListener receiver) {
		super("qrcodeverify", receiver);
		put("appid", appId);
		put("qrcode", qrCode);
		put("expiretime", expireTime);
	}
}
