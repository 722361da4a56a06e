package com.evledex.thinkmail.lib.helper;

public class StringUtils {

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** The file name's extension in lower case, without the dot; "" when it has none. */
    public static String getFileType(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
    }

    /** The text made safe inside a quoted SQL string: each single quote doubled. */
    public static String FormatStringToDB(String str) {
        return str == null ? "" : str.replace("'", "''");
    }
}
