package com.evledex.thinkmail.lib.httpmail.control.entity;

/**
 * An attachment of a message being sent: "attach" for a file uploaded with the message, another
 * type for one forwarded from the server.
 */
public class UploadAttachment {
    public String type;
    public int encoding;
    public String filedId;
    public String fileName;
    public long fileSize;
    public long fileOffSet;
    public long fileRealSize;
}
