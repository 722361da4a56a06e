package mail139.umcsdk.net;

import mail139.umcsdk.framework.net.IReceiverListener;

/** Confirms or refuses a QR code login. */
public class QrCodeConfirmEntity extends JsonEntity {

	public QrCodeConfirmEntity(String appId, String qrCode, String expireTime, boolean isAgreed, IReceiverListener receiver) {
		super("qrcodeconfirm", receiver);
		put("appid", appId);
		put("qrcode", qrCode);
		put("expiretime", expireTime);
		put("agreed", isAgreed);
	}
}
