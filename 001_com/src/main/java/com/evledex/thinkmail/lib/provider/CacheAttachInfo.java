package com.evledex.thinkmail.lib.provider;

/** An attachment of a cached message, as the attachcaches table keeps it. */
public class CacheAttachInfo {
    private String fileId;
    private String type;
    private String fileName;
    private String mode;
    private String contentType;
    private int fileSize;
    private int fileOffSet;
    private int fileRealSize;
    private int encoding;
    private int inlined;
    private int deleted;
    private String url;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getFileOffSet() {
        return fileOffSet;
    }

    public void setFileOffSet(int fileOffSet) {
        this.fileOffSet = fileOffSet;
    }

    public int getFileRealSize() {
        return fileRealSize;
    }

    public void setFileRealSize(int fileRealSize) {
        this.fileRealSize = fileRealSize;
    }

    public int getEncoding() {
        return encoding;
    }

    public void setEncoding(int encoding) {
        this.encoding = encoding;
    }

    public int getInlined() {
        return inlined;
    }

    public void setInlined(int inlined) {
        this.inlined = inlined;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
