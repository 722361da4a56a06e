package cn.evledex.calendar.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the session of a mail sign-in, which the mail app announces (CALENDAR_STATUS_CHANGED,
 * extras email, sid and rmkey), for the calendar requests.
 */
public class CalendarStatusReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		CalendarSDK.getInstance(context).setSessionCredentials(intent.getStringExtra("email"),
				intent.getStringExtra("rmkey"), intent.getStringExtra("sid"), "");
	}
}
