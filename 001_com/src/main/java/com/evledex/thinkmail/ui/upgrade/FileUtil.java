package com.evledex.thinkmail.ui.upgrade;

import com.evledex.thinkmail.lib.mail.AttachmentType;

import java.io.File;

/** File sizes for showing. */
public class FileUtil {

    /** The size of a file, or of everything under a folder; 0 for a missing one. */
    public static long getFileSizes(File file) {
        if (file.isDirectory()) {
            long size = 0;
            File[] children = file.listFiles();
            for (int i = 0; children != null && i < children.length; i++) {
                size += getFileSizes(children[i]);
            }
            return size;
        }
        return file.exists() ? file.length() : 0;
    }

    public static String formatFileSize(long size) {
        return AttachmentType.getSize(size);
    }
}
