package com.evledex.thinkmail.lib.httpmail.control.entity;

/** A 139 mail login's session: sid, RMKEY cookie, number, partition and names. */
public class LoginReturnBean {
    private String sid;
    private String rmkey;
    private String uerNumber;
    private String partid;
    private String trueName;
    private LoginReturnAliases loginReturnAliases = new LoginReturnAliases();

    /** The account's alias addresses: the Fetion one and the named one. */
    public static class LoginReturnAliases {
        private String aliasFetion;
        private String aliasName;

        public String getAliasFetion() {
            return aliasFetion;
        }

        public void setAliasFetion(String aliasFetion) {
            this.aliasFetion = aliasFetion;
        }

        public String getAliasName() {
            return aliasName;
        }

        public void setAliasName(String aliasName) {
            this.aliasName = aliasName;
        }
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getRmkey() {
        return rmkey;
    }

    public void setRmkey(String rmkey) {
        this.rmkey = rmkey;
    }

    public String getUerNumber() {
        return uerNumber;
    }

    public void setUerNumber(String uerNumber) {
        this.uerNumber = uerNumber;
    }

    public String getPartid() {
        return partid;
    }

    public void setPartid(String partid) {
        this.partid = partid;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public LoginReturnAliases getLoginReturnAliases() {
        return loginReturnAliases;
    }
}
