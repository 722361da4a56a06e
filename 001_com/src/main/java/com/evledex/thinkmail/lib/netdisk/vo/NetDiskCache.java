package com.evledex.thinkmail.lib.netdisk.vo;

/**
 * 一个网盘帐号的会话缓存
 */
public class NetDiskCache {

    private String account;
    private String password;
    private String sid;
    private String rmKey;
    private String serviceAddress;
    private String rootFileId;
    private boolean gettingSid;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getRmKey() {
        return rmKey;
    }

    public void setRmKey(String rmKey) {
        this.rmKey = rmKey;
    }

    public String getServiceAddress() {
        return serviceAddress;
    }

    public void setServiceAddress(String serviceAddress) {
        this.serviceAddress = serviceAddress;
    }

    public String getRootFileId() {
        return rootFileId;
    }

    public void setRootFileId(String rootFileId) {
        this.rootFileId = rootFileId;
    }

    public boolean isGettingSid() {
        return gettingSid;
    }

    public void setGettingSid(boolean gettingSid) {
        this.gettingSid = gettingSid;
    }
}
