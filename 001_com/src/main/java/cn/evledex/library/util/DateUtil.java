package cn.evledex.library.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date helpers. */
public class DateUtil {

    /** The date as yyyy-MM-dd HH:mm:ss. */
    public static String getDateString(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
    }
}
