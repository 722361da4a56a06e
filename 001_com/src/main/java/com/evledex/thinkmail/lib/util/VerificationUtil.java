package com.evledex.thinkmail.lib.util;

/**
 * Checks on numbers and passwords typed on the sign-in screens.
 */
public class VerificationUtil {

    /** True for a non-empty string of digits only. */
    public static boolean isDigit(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** True when every character is the same one, such as "aaaaaa". */
    public static boolean equalStr(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        for (int i = 1; i < str.length(); i++) {
            if (str.charAt(i) != str.charAt(0)) {
                return false;
            }
        }
        return true;
    }

    /** True for an ascending run of digits, such as "123456". */
    public static boolean isOrderNumeric(String str) {
        return isRun(str, 1);
    }

    /** True for a descending run of digits, such as "654321". */
    public static boolean isOrderNumeric_(String str) {
        return isRun(str, -1);
    }

    private static boolean isRun(String str, int step) {
        if (!isDigit(str) || str.length() < 2) {
            return false;
        }
        for (int i = 1; i < str.length(); i++) {
            if (str.charAt(i) - str.charAt(i - 1) != step) {
                return false;
            }
        }
        return true;
    }
}
