package com.evledex.thinkmail.lib.mail;

import java.util.ArrayList;
import java.util.List;

/** A body made of several parts. */
public abstract class Multipart implements Body {

    protected final List<BodyPart> mParts = new ArrayList<BodyPart>();

    protected String mContentType;

    public void addBodyPart(BodyPart part) {
        mParts.add(part);
        part.setParent(this);
    }

    public BodyPart getBodyPart(int index) {
        return mParts.get(index);
    }

    public int getCount() {
        return mParts.size();
    }

    public String getContentType() {
        return mContentType;
    }

    @Override
    public void setEncoding(String encoding) throws MessagingException {
        for (BodyPart part : mParts) {
            part.getBody().setEncoding(encoding);
        }
    }
}
