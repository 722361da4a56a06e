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

    public static boolean isEmail(String value) {
        return value != null && value.trim().matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*");
    }

    public static boolean is139Email(String value) {
        return isEmail(value) && value.trim().toLowerCase().endsWith("@139.com");
    }

    /** The part of an address before its "@". */
    public static String getEmailPrefix(String email) {
        int at = email.indexOf('@');
        return at < 0 ? email : email.substring(0, at);
    }

    /** True for a China Mobile number: 11 digits from 134-139, 147, 150-152, 157-159, 178, 182-184, 187-188, 198. */
    public static boolean isChinaMobileNumber(String value) {
        return value != null && value.trim().matches("1(3[4-9]|47|5[0-27-9]|78|8[2-478]|98)\\d{8}");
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
