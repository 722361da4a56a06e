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

    /** The text as an SQL string literal's content: each quote doubled. */
    public static String FormatStringToDB(String str) {
        return str == null ? "" : str.replace("'", "''");
    }

    /** The last part of a folder's path, such as "Work" of "Projects/Work". */
    public static String spliteLastFolderSubName(String folderName) {
        if (folderName == null) {
            return "";
        }
        return folderName.substring(folderName.lastIndexOf('/') + 1);
    }
}
