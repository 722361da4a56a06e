package mail139.umcsdk.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/** True when the active network is the mobile one. */
	public static boolean isMobileNetwork(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}
}
