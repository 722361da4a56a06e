package com.evledex.thinkmail.lib.httpmail.control.entity;

/** A 139 mail authentication request: the sign-in SDK's token and what it was made with. */
public class Mail139AuthBean {
    public String passId;
    public String token;
    public String tokenCnonce;
    public String tokenTimestamp;
    public String machineCode;
}
