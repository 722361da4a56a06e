package com.evledex.thinkmail.lib.mail;

/**
 * Enum that defines all flags that can be set for messages.
 */
public enum Flag
{
    /**
     * Constants are used by name and by position; reordering them changes every ordinal() value.
     */
    DELETED, 
    SEEN, 
    /* Message is answered */
    ANSWERED,
    /* Message is flagged */
    FLAGGED,
    /* Message is in draft mode and not ready to send yet */
    DRAFT,
    /* Message is recently arrived */
    RECENT,
    /* Message has been forwarded */
    FORWARDED,
    X_DESTROYED, X_SEND_FAILED, X_SEND_IN_PROGRESS, X_DOWNLOADED_FULL, X_DOWNLOADED_PARTIAL, X_REMOTE_COPY_STARTED, 
    X_GOT_ALL_HEADERS
}
