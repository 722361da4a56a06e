package cn.evledex.calendar.app;

import cn.evledex.calendar.net.RequestParams;
import cn.evledex.library.app.BaseApplication;

import com.loopj.android.http.AsyncHttpClient;

/**
 * The calendar server's addresses. The server is the setting {@link #SERVER_KEY} of the
 * SDK's preferences (such as http://127.0.0.1:8026), or {@link #DEFAULT_SERVER}.
 */
public class CalendarHttpApiV1 {

	public static final String SERVER_KEY = "calendar_server";
	public static final String DEFAULT_SERVER = "https://mail.10086.cn";

	private static final String[] LOGIN_PATHS = { "/Login/VirtualDiskLogin.ashx", "/Login/CalendarLogin.ashx" };

	public static String fullUrl(String path) {
		String server = BaseApplication.CONTEXT == null ? "" : BaseApplication.CONTEXT
				.getSharedPreferences(CalendarSDK.PREFS, 0).getString(SERVER_KEY, "");
		return (server.length() > 0 ? server : DEFAULT_SERVER) + path;
	}

	public static String fullUrl(String path, RequestParams params) {
		return getUrlWithQueryString(fullUrl(path), params);
	}

	public static String getUrlWithQueryString(String url, RequestParams params) {
		return AsyncHttpClient.getUrlWithQueryString(false, url, params);
	}

	/** True for the paths of the logins, whose replies set the RMKEY cookie. */
	public static boolean isLoginRequest(String uriPath) {
		for (String path : LOGIN_PATHS) {
			if (uriPath != null && uriPath.endsWith(path)) {
				return true;
			}
		}
		return false;
	}
}
