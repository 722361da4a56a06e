package com.evledex.thinkmail.lib.mail.store;

import com.evledex.thinkmail.lib.mail.MessagingException;

/** The storage a message's parts are kept on is not there (such as a removed card). */
public class UnavailableStorageException extends MessagingException {

    private static final long serialVersionUID = 1L;

    public UnavailableStorageException(String message) {
        super(message);
    }
}
