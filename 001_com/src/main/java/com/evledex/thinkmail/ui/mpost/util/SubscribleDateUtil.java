package com.evledex.thinkmail.ui.mpost.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Dates as the subscription lists show them. */
public class SubscribleDateUtil {

    /** The time of day, such as 09:05. */
    public static String dateTransformHHmm(Date date) {
        return date == null ? "" : new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
    }
}
