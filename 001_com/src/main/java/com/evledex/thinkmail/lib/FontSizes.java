package com.evledex.thinkmail.lib;

/** The text sizes the message screens use; the header keeps the current ones. */
public class FontSizes {
}
