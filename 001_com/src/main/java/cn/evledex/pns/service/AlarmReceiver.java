package cn.evledex.pns.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.evledex.pns.sdk.data.BroadcastTransceiver;
import cn.evledex.pns.sdk.data.PNSSetting;

/**
 * Turns the push SDK's alarms into PUSH_TIME requests to the push service: heartbeat, reconnect,
 * and the start and end of the do-not-disturb window, which also arms the next window.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("cn.evledex.pns.intent.heartbeat".equals(action)) {
			BroadcastTransceiver.sendHeartAction(context);
		} else if ("cn.evledex.pns.intent.reconnect".equals(action)) {
			BroadcastTransceiver.sendReconnAction(context);
		} else if ("cn.richinf.pns.intent.SLIENT_START".equals(action)) {
			BroadcastTransceiver.sendAlarmAction(context, "slient_start");
			PNSSetting.getInstance().slientTimeProcess(context);
		} else if ("cn.richiinfo.pns.intent.SLIENT_END".equals(action)) {
			BroadcastTransceiver.sendAlarmAction(context, "slient_end");
			PNSSetting.getInstance().slientTimeProcess(context);
		}
	}
}
