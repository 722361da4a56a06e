package com.evledex.thinkmail.lib.mail;

import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

/**
 * A mail message.
 */
public abstract class Message implements Part {

    public enum RecipientType {
        TO, CC, BCC,
    }

    private transient Set<Flag> mFlags = EnumSet.noneOf(Flag.class);

    /** The message's id on its server. */
    public abstract String getUid();

    /** The message's local id. */
    public abstract long getId();

    public abstract Folder getFolder();

    public abstract String getSubject();

    public abstract void setSubject(String subject) throws MessagingException;

    public abstract Address[] getFrom();

    public abstract void setFrom(Address from) throws MessagingException;

    public abstract Address[] getRecipients(RecipientType type) throws MessagingException;

    public abstract void setRecipients(RecipientType type, Address[] addresses) throws MessagingException;

    public abstract Address[] getReplyTo();

    public abstract void setReplyTo(Address[] replyTo) throws MessagingException;

    public abstract Date getSentDate();

    /** When the message reached the server; the sent date when that is not known. */
    public Date getInternalDate() {
        return getSentDate();
    }

    public abstract String getMessageId() throws MessagingException;

    public abstract String[] getReferences() throws MessagingException;

    public abstract Set<String> getHeaderNames() throws MessagingException;

    /** The first lines of the text, as the list shows them. */
    public abstract String getPreview();

    public abstract boolean hasAttachments();

    /** 1 when the sender forbids forwarding the message. */
    public int getDenyForward() {
        return 0;
    }

    public boolean isSet(Flag flag) {
        return mFlags.contains(flag);
    }

    public void setFlag(Flag flag, boolean set) throws MessagingException {
        if (set) {
            mFlags.add(flag);
        } else {
            mFlags.remove(flag);
        }
    }
}
