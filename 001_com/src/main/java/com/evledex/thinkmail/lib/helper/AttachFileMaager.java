package com.evledex.thinkmail.lib.helper;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Files the app makes for attachments. */
public class AttachFileMaager {

	/** A new file in the pictures folder for the camera to write a photo to; null without storage. */
	public static File generateCameraTempFile() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		return new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg");
	}
}
