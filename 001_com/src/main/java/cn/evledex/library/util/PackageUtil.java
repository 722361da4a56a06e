package cn.evledex.library.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Looks up the host application's resources by name, so the SDK needs no R class of its own, and
 * tells what the package manager knows of installed packages.
 */
public class PackageUtil {

	private static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getIdentifierLayout(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getIdentifierId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getIdentifierString(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getIdentifierAnim(Context context, String name) {
		return getIdentifier(context, name, "anim");
	}

	public static int getIdentifierStyle(Context context, String name) {
		return getIdentifier(context, name, "style");
	}

	public static int getIdentifierColor(Context context, String name) {
		return getIdentifier(context, name, "color");
	}

	public static int getIdentifierDrawable(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getIdentifierArray(Context context, String name) {
		return getIdentifier(context, name, "array");
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}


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
