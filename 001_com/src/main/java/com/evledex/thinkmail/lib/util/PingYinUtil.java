package com.evledex.thinkmail.lib.util;

/**
 * Tells by its first character what a name starts with: a Chinese character, a letter or a digit.
 */
public class PingYinUtil {

    public static boolean isHanZi(String text) {
        return text != null && text.length() > 0
                && Character.UnicodeScript.of(text.codePointAt(0)) == Character.UnicodeScript.HAN;
    }

    public static boolean isLetter(String text) {
        return text != null && text.length() > 0 && ((text.charAt(0) >= 'a' && text.charAt(0) <= 'z')
                || (text.charAt(0) >= 'A' && text.charAt(0) <= 'Z'));
    }

    public static boolean isNumber(String text) {
        return text != null && text.length() > 0 && text.charAt(0) >= '0' && text.charAt(0) <= '9';
    }
}
