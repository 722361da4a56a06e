package com.evledex.thinkmail.lib.util;

import java.util.regex.Pattern;

/**
 * Tells which carrier an 11-digit mobile number belongs to.
 */
public class TelephoneNumMatch {

    /** China Mobile number ranges. */
    private static final Pattern CMCC = Pattern.compile("^1(3[4-9]|4[7]|5[0-27-9]|7[28]|8[2-478]|9[578])\\d{8}$");
    /** Any other mobile number. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private final String number;

    public TelephoneNumMatch(String number) {
        this.number = number == null ? "" : number.trim();
    }

    /**
     * @return 1 for a China Mobile number, 2 for another mobile number, 0 for anything else
     */
    public int matchNum() {
        if (CMCC.matcher(number).matches()) {
            return 1;
        }
        if (MOBILE.matcher(number).matches()) {
            return 2;
        }
        return 0;
    }
}
