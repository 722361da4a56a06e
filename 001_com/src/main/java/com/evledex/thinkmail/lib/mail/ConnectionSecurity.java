package com.evledex.thinkmail.lib.mail;

/** How the connection to a mail server is secured. */
public enum ConnectionSecurity {
    NONE
}
