package com.evledex.thinkmail.lib.mail;

import java.util.Locale;

/** Helpers for showing attachments. */
public class AttachmentType {

    /** A size for people: 512B, 1.5K, 2.0M, 1.1G. */
    public static String getSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1fK", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fM", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.1fG", size / (1024.0 * 1024 * 1024));
    }
}
