package cn.evledex.library.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * What the package manager tells of installed packages.
 */
public class PackageUtil {

	/** The version name of this app, or "" when it can't be read. */
	public static String getVersionString(Context context) {
		PackageInfo info = getPackageInfoByPackageName(context, context.getPackageName());
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}

	/** The package's info, or null when it isn't installed. */
	public static PackageInfo getPackageInfoByPackageName(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
