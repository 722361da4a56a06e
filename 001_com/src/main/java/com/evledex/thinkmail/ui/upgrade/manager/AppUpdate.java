package com.evledex.thinkmail.ui.upgrade.manager;

import android.net.Uri;

import com.evledex.thinkmail.ui.upgrade.BaseConfig;

/**
 * Where a downloaded upgrade is kept.
 */
public class AppUpdate {

	/** The file in the upgrade folder named as the last part of the download address. */
	public static String getFileNamePath(String url) {
		String name = Uri.parse(url).getLastPathSegment();
		if (name != null) {
			name = name.substring(name.lastIndexOf('/') + 1);
		}
		if (name == null || name.length() == 0 || name.equals(".") || name.equals("..")) {
			name = "upgrade.apk";
		}
		return BaseConfig.getUpgradeDir() + "/" + name;
	}
}
