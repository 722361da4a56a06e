package cn.evledex.library.util;

import android.content.Context;

/**
 * Looks up the host application's resources by name, so the SDK needs no R class of its own.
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
}
