package mail139.umcsdk.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

/**
 * The free-login text messages: the request sent to the service number, and the reply's removal.
 */
public class SmsHelper {

	/** The service number that free-login requests go to and replies come from. */
	public static final String SERVICE_NUMBER = "5550123456";
	private static final String REQUEST_TEXT = "login";

	private final Context context;

	private SmsHelper(Context context) {
		this.context = context;
	}

	public static SmsHelper getInstance(Context context) {
		return new SmsHelper(context);
	}

	/** Texts the login request; the result is broadcast as "sent_sms_action". */
	public void sendSms() {
		PendingIntent sent = PendingIntent.getBroadcast(context, 0, new Intent("sent_sms_action"),
				PendingIntent.FLAG_IMMUTABLE);
		SmsManager.getDefault().sendTextMessage(SERVICE_NUMBER, null, REQUEST_TEXT, sent, null);
	}

	/** Deletes the received messages with this body; a null body deletes nothing. */
	public void deleteSms(String body) {
		if (body == null) {
			return;
		}
		try {
			context.getContentResolver().delete(Uri.parse("content://sms/"), "body = ?", new String[] { body });
		} catch (Exception e) {
			Logger.logDebug("SmsHelper", "delete failed: " + e);
		}
	}
}
