/*
 * Declares what every email body provides: its content can be read as an InputStream or written to
 * an OutputStream, and its transfer encoding can be changed.
 */
package com.evledex.thinkmail.lib.mail;

import com.evledex.thinkmail.lib.mail.store.UnavailableStorageException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Abstraction for all kinds of email bodies.
 */
public interface Body
{

    public void setEncoding(String encoding) throws UnavailableStorageException, MessagingException;

    public InputStream getInputStream() throws MessagingException;

    public void writeTo(OutputStream out) throws IOException, MessagingException;
}
