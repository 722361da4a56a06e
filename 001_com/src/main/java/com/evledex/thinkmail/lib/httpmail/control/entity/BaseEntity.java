package com.evledex.thinkmail.lib.httpmail.control.entity;

/** A reply of the mail server as Gson reads it: {"code":"S_OK",...}. */
public class BaseEntity {
    public String code;

    public boolean isSuccess() {
        return "S_OK".equals(code);
    }

    /** Any code that speaks of the session means it is no longer valid. */
    public boolean isInvalidSession() {
        return code != null && code.toLowerCase().contains("session");
    }
}
