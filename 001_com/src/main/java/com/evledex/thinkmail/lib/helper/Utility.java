package com.evledex.thinkmail.lib.helper;

import android.widget.TextView;

public class Utility {

    /** True when the field holds more than blanks. */
    public static boolean requiredFieldValid(TextView view) {
        return view.getText() != null && view.getText().toString().trim().length() > 0;
    }
}
