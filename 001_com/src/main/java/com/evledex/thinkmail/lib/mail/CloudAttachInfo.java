package com.evledex.thinkmail.lib.mail;

/** An attachment of a cloud message kept on the device, with its file id on the server. */
public class CloudAttachInfo {

    private String accountUid;
    private String cloudMsgid;
    private String name;
    private String size;
    private String type;
    private String fileId;

    public String getAccountUid() {
        return accountUid;
    }

    public void setAccountUid(String accountUid) {
        this.accountUid = accountUid;
    }

    public String getCloudMsgid() {
        return cloudMsgid;
    }

    public void setCloudMsgid(String cloudMsgid) {
        this.cloudMsgid = cloudMsgid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
