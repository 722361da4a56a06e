package com.evledex.thinkmail.lib.mail;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;

import java.io.Serializable;

/**
 * A mail folder of an account.
 */
public abstract class Folder implements Serializable {

    private static final long serialVersionUID = 1L;

    /** How a folder is shown in the folder lists: HIDE keeps it out of them. */
    public enum FolderClass {
        NO_CLASS, INHERITED, FIRST_CLASS, SECOND_CLASS, HIDE
    }

    public enum OpenMode {
        READ_WRITE, READ_ONLY
    }

    public FolderClass getDisplayClass() {
        return FolderClass.NO_CLASS;
    }

    /** Reads the folder's settings again. */
    public void refresh(Preferences preferences) throws MessagingException {
    }

    /** Whether the folder is listed above the user's own folders: the server's system folders. */
    public boolean isInTopGroup() {
        return false;
    }

    public void open(OpenMode mode) throws MessagingException {
    }

    public void close() {
    }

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
