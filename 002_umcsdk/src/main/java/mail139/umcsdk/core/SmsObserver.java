package mail139.umcsdk.core;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

/**
 * Watches the SMS inbox and hands the newest message from the service number to the handler,
 * its body as the message's obj.
 */
public class SmsObserver extends ContentObserver {

	private final Context context;
	private final Handler handler;

	public SmsObserver(Context context, Handler handler) {
		super(handler);
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"), new String[] { "body" },
					"address = ?", new String[] { SmsHelper.SERVICE_NUMBER }, "date desc");
			if (cursor != null && cursor.moveToFirst()) {
				Message message = handler.obtainMessage();
				message.obj = cursor.getString(0);
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			Logger.logDebug("SmsObserver", "read failed: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
