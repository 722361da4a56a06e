package com.evledex.thinkmail.lib.suning.request;

/** The activation request, sent as JSON. */
public class ActivationReq {
    private String phoneNum;
    private String mailAccount;
    private String mailPwd;
    private String code;

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setMailAccount(String mailAccount) {
        this.mailAccount = mailAccount;
    }

    public void setMailPwd(String mailPwd) {
        this.mailPwd = mailPwd;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
