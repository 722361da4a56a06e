package com.evledex.thinkmail.lib.commonutil;

import java.util.regex.Pattern;

/** Patterns the contact and address code checks input with. */
public class PatternUtil {

    /** A mail address. */
    public static final Pattern e = Pattern.compile("[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}");
}
