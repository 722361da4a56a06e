package com.evledex.thinkmail.lib.mail;

import com.evledex.thinkmail.lib.Account;

import java.io.Serializable;

/**
 * A mail folder of an account.
 */
public abstract class Folder implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The folder's name on the server, which identifies it. */
    public abstract String getName();

    /** The account the folder belongs to. */
    public abstract Account getAccount();

    /** The folder's kind as the server gives it (1 system, 3 the user's own, 5 label...). */
    public abstract int getType();

    /** The folder's local id. */
    public abstract long getId();

    public abstract int getUnreadMessageCount();

    /** The message with this uid kept in the folder, or null. */
    public abstract Message getMessage(String uid) throws MessagingException;
}
