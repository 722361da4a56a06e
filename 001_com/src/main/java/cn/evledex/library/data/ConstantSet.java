/*
 * Holds shared static settings: a debug flag, external-storage paths resolved once when the class
 * loads, and a mutable database path and file name.
 */
package cn.evledex.library.data;

import android.os.Environment;

/**
 * 
 * @description ConstantSet常量类
 */
public class ConstantSet {
	public static boolean IS_DEVELOPING 		= false;
	public static final String SDCARD_DIR 		= Environment.getExternalStorageDirectory().getPath();
	public static final String APP_ROOT_DIR 	= Environment.getExternalStorageDirectory().getAbsolutePath()+"/Calendar";
	public static String DATABASE_PATH 			= "";
	public static String DATABASE_NAME 			= "calendarsdk.db";
}
