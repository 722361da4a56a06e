package com.evledex.thinkmail.lib.mail;

/**
 * A mail folder of an account.
 */
public abstract class Folder {

    /** The folder's name on the server, which identifies it. */
    public abstract String getName();
}
