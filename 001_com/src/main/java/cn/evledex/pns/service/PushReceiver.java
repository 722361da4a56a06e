/*
 * Forwards system broadcasts to the push service through BroadcastTransceiver, unless the push
 * settings report a silent period. Package installs and screen unlocks send a restart only when
 * ServiceListener reports that the service is not running, and an unlock also needs an available
 * network. Connectivity changes are forwarded without those checks, and package removals are only
 * logged.
 */
package cn.evledex.pns.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cn.evledex.pns.sdk.data.BroadcastTransceiver;
import cn.evledex.pns.sdk.data.PNSSetting;
import cn.evledex.pns.sdk.util.PNSLoger;
import cn.evledex.pns.sdk.util.Utils;

public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Checked before the action is read, so no broadcast at all, connectivity changes
		// included, is forwarded during the silent window.
		if (PNSSetting.getInstance().isInSlientTime(context)) {
			PNSLoger.i("PNS_SDK", "reciver is on slient time!");
			return;
		}
		String action = intent.getAction();
		// Read once up front; PushService sets this flag in onCreate and clears it in onDestroy.
		boolean isRun = ServiceListener.getInstance().isRunning();
		if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
			PNSLoger.i("PNS_SDK", "new APK install...");
			if (!isRun) {
				PNSLoger.i("PNS_SDK", "start from ACTION_PACKAGE_ADDED");
				sendStart(context);
			}

		} else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
			// For package broadcasts the data URI carries the package name as its scheme-specific
			// part, e.g. package:com.example yields com.example.
			String packageName = intent.getData().getSchemeSpecificPart();
			boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
			PNSLoger.v("PNS_SDK", "start for ACTION_PACKAGE_REMOVED，replacing：" + replacing
					+ " ,packageName: " + packageName);
			String appName = PNSSetting.getInstance().getAppName(context);
			PNSLoger.v("PNS_SDK", appName);
			// Both branches only log: comparing with the stored app name decides whether this app
			// was affected, and EXTRA_REPLACING tells an update from an uninstall.
			if (!replacing && appName != null && appName.equals(packageName)) {
				PNSLoger.v("PNS_SDK", "removed  oneself...");
			} else if (replacing && appName != null && appName.equals(packageName)) {
				PNSLoger.v("PNS_SDK", "replacing  oneself...");
			}
		} else if (action.equals(Intent.ACTION_USER_PRESENT)) {
			PNSLoger.i("PNS_SDK", "receiver USER_PRESENT broadcast");
			if (Utils.ckIsNetAvailable(context) && !isRun) {
				PNSLoger.i("PNS_SDK", "receiver user_present net is available!");
				sendStart(context);
			}
		} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// Not gated on isRun; the receiving side decides whether anything has to be
			// reconnected.
			sendNetChanged(context);
		}
	}

	private void sendStart(Context context) {
		BroadcastTransceiver.sendResatrtAction(context);
	}

	protected void sendStopSocket(Context context) {
		BroadcastTransceiver.sendStopAction(context);
	}

	protected void sendNetChanged(Context context) {
		BroadcastTransceiver.sendNetChangeAction(context);
	}

}
