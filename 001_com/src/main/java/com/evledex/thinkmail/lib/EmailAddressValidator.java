package com.evledex.thinkmail.lib;

import java.util.regex.Pattern;

public class EmailAddressValidator {

    private static final Pattern ADDRESS = Pattern.compile(
            "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*$");

    /** True for a bare address such as "name@example.com", without a display name. */
    public boolean isValidAddressOnly(CharSequence text) {
        return text != null && ADDRESS.matcher(text).matches();
    }
}
