package mail139.umcsdk.core;

import android.content.Context;
import android.telephony.TelephonyManager;

/** The SIM's subscriber id. */
public class PhoneHelper {

	private final Context context;

	private PhoneHelper(Context context) {
		this.context = context;
	}

	public static PhoneHelper getInstance(Context context) {
		return new PhoneHelper(context);
	}

	/** The IMSI, or "" when the system does not give it to this app. */
	public String getSubscriberId() {
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = manager == null ? null : manager.getSubscriberId();
			return id == null ? "" : id;
		} catch (SecurityException e) {
			return "";
		}
	}
}
