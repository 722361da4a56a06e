package com.evledex.thinkmail.ui.upgrade.request.model;

/** The outcome of registering a passport, with its id. */
public class Register2Bean extends RegisterBaseBean {
    private String passId;
    private String exParam;

    public String getPassId() {
        return passId;
    }

    public void setPassId(String passId) {
        this.passId = passId;
    }

    public String getExParam() {
        return exParam;
    }

    public void setExParam(String exParam) {
        this.exParam = exParam;
    }
}
