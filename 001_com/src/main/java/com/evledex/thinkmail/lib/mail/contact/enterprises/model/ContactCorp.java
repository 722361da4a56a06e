package com.evledex.thinkmail.lib.mail.contact.enterprises.model;

/**
 * 企业（表 Corp）。currentCorp 为 "1" 表示账号当前所在的企业。
 */
public class ContactCorp {

    public static final String[] PROJECTION = new String[] { "corp_id", "corp_name", "struct_modify_seq",
            "hostMail", "current_corp" };

    private String id;
    private String name;
    private String hostMail;
    private String currentCorp;
    private long struct_modify_seq;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHostMail() {
        return hostMail;
    }

    public void setHostMail(String hostMail) {
        this.hostMail = hostMail;
    }

    public String getCurrentCorp() {
        return currentCorp;
    }

    public void setCurrentCorp(String currentCorp) {
        this.currentCorp = currentCorp;
    }

    public long getStruct_modify_seq() {
        return struct_modify_seq;
    }

    public void setStruct_modify_seq(long struct_modify_seq) {
        this.struct_modify_seq = struct_modify_seq;
    }

}
