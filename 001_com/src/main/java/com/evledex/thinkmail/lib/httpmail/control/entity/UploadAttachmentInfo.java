package com.evledex.thinkmail.lib.httpmail.control.entity;

/** The reply of uploading a file chunk: the file's id on the server. */
public class UploadAttachmentInfo {
    public String fileId;
}
