package cn.evledex.library.util;

public class StringUtil {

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
