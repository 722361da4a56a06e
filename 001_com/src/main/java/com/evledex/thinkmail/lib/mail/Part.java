package com.evledex.thinkmail.lib.mail;

/** A part of a message (or the message itself): headers and a body. */
public interface Part {

    Body getBody();

    void setBody(Body body) throws MessagingException;

    /** The values of the header with this name; an empty array when there is none. */
    String[] getHeader(String name) throws MessagingException;

    void setHeader(String name, String value) throws MessagingException;

    String getContentType() throws MessagingException;

    String getDisposition() throws MessagingException;

    String getContentId() throws MessagingException;

    String getMimeType() throws MessagingException;
}
