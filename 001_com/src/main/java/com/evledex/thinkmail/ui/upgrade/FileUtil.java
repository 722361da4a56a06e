package com.evledex.thinkmail.ui.upgrade;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

/** File helpers of the app: sizes, deleting, the folder for recordings. */
public class FileUtil {

    /** The size of the file, or of everything in the folder. */
    public static long getFileSizes(File file) {
        if (file.isDirectory()) {
            long size = 0;
            File[] files = file.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                size += getFileSizes(files[i]);
            }
            return size;
        }
        return file.length();
    }

    /** The size as people read it: "512B", "1.50K", "2.00M", "1.00G". */
    public static String formatFileSize(long size) {
        DecimalFormat format = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "M";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "G";
    }

    /** Deletes the file of the path, if there is one. */
    public static void delete(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    /** The folder that voice and video recordings go to, with a trailing separator. */
    public static String getAudioVedioPath(Context context) {
        File dir = new File(context.getExternalFilesDir(null), "audio");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
