package com.evledex.thinkmail.lib.mail;

/**
 * A mail message.
 */
public abstract class Message {

    /** The message's id on its server. */
    public abstract String getUid();
}
