package com.evledex.thinkmail.lib.util;

public class ThinkMailStringUtils {

    /**
     * Splits an address at its last "@": the local part at [0], the domain at [1] ("" when there
     * is no "@").
     */
    public static String[] splitEmail(String email) {
        String[] parts = new String[2];
        int at = email.lastIndexOf('@');
        parts[0] = at < 0 ? email : email.substring(0, at);
        parts[1] = at < 0 ? "" : email.substring(at + 1);
        return parts;
    }
}
