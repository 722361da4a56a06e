/*
 * Static logging helpers in which only file logging does any work. writeLogToFile appends one
 * timestamped line to a debug log under the app's SD path and rotates the file by size.
 * writeExceptionToFile routes an exception's string form through it. printStackTrace and LogUtil
 * do nothing.
 */
package com.evledex.thinkmail.lib;

import java.io.File;
import java.io.RandomAccessFile;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class EvtLogUtil {

    public static void printStackTrace(Exception e) {
    }

    public static void LogUtil(String funName, String message) {
    }


    public static void writeLogToFile(String strClassName, String funName,
                                      String strErrorDescription) {

        try {
            // Rotation uses two files: when the active log exceeds FileManage.MAX_LENGTH it
            // replaces the backup, so at most one older generation is kept.
            final String logFileName = FileManage.getAppSDPath() + "debuglog.txt";
            final String backLogFileName = FileManage.getAppSDPath()
                    + "debuglog2.txt";
            final SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyyMMdd-HH:mm:ss:SSS");
            Date curDate = new Date(System.currentTimeMillis());
            String str = formatter.format(curDate);

            File file = FileManage.createNewFile(logFileName);
            // Line format: [timestamp]//[function
            // name]:class//[action]:function//[description]:text, followed by a newline.
            StringBuffer sb = new StringBuffer();
            sb.append("[");
            sb.append(str);
            sb.append("]");
            sb.append("//[function name]:");
            sb.append(strClassName);
            sb.append("//");
            sb.append("[action]:");
            sb.append(funName);
            sb.append("//[description]:");
            sb.append(strErrorDescription);
            sb.append("\n");

            // The size is checked before writing, so the file can grow one entry past the limit
            // before it rotates.
            if (file.length() > FileManage.MAX_LENGTH) {
                File fileTemp = new File(backLogFileName);
                if (fileTemp.exists()) {
                    fileTemp.delete();
                }
                file.renameTo(fileTemp);
                file = FileManage.createNewFile(logFileName);
            }
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            try {
                // Seeking to the current length makes the write an append, and the finally block
                // closes the file even when the write fails.
                raf.seek(file.length());
                raf.write(sb.toString().getBytes());
            } finally {
                raf.close();
            }

        } catch (Exception e) {
        }
    }

    /** Writes the exception and where it happened to the debug log. */
    public static void writeExceptionToFile(Exception e, String where) {
        // Logged with the action label "exception" and the exception's toString text, which has
        // its class and message but no stack trace.
        writeLogToFile(where, "exception", String.valueOf(e));
    }
}
