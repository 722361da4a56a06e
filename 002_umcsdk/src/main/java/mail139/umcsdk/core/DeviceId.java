package mail139.umcsdk.core;

import android.provider.Settings;

import mail139.umcsdk.UMCSDK;

/** The machine code sent with a sign-in token: the device's Android id. */
public class DeviceId {

	public static String getDeviceId() {
		String id = Settings.Secure.getString(UMCSDK.getInstance().getContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
}
