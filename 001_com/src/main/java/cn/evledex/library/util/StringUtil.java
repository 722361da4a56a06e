package cn.evledex.library.util;

import java.util.UUID;

public class StringUtil {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    /** The number the text holds, or 0 when it holds none. */
    public static int getIntValue(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /** The mobile number without its country code: "+8613800000001" or "8613800000001" give "13800000001". */
    public static String getProcessedMobile(String mobile) {
        if (mobile == null) {
            return null;
        }
        String number = mobile.trim();
        if (number.startsWith("+")) {
            number = number.substring(1);
        }
        if (number.startsWith("86") && number.length() == 13) {
            number = number.substring(2);
        }
        return number;
    }
}
