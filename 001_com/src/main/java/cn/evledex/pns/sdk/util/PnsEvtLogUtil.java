package cn.evledex.pns.sdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Appends the push SDK's debug lines to files/pnslog.txt. */
public class PnsEvtLogUtil {

	public static Context context;

	public static synchronized void writeLogToFile(String msg) {
		if (context == null) {
			return;
		}
		try {
			FileWriter writer = new FileWriter(new File(context.getFilesDir(), "pnslog.txt"), true);
			try {
				writer.write(new SimpleDateFormat("yyyyMMdd-HH:mm:ss:SSS").format(new Date()) + " " + msg + "\n");
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			// the debug log is best effort
		}
	}
}
