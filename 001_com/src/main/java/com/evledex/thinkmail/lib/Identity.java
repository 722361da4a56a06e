package com.evledex.thinkmail.lib;

import java.io.Serializable;

/** Who an account sends as: the address, the name shown and where replies go. */
public class Identity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mEmail;
    private String mName;
    private String mReplyTo;

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getReplyTo() {
        return mReplyTo;
    }

    public void setReplyTo(String replyTo) {
        mReplyTo = replyTo;
    }
}
