package com.evledex.thinkmail.lib.mail.internet;

import com.evledex.thinkmail.lib.mail.Body;
import com.evledex.thinkmail.lib.mail.BodyPart;
import com.evledex.thinkmail.lib.mail.MessagingException;

/** A part of a multipart body, with its own header fields. */
public class MimeBodyPart extends BodyPart {

    private final MimeHeader mHeader = new MimeHeader();
    private Body mBody;

    public MimeBodyPart() {
    }

    public MimeBodyPart(Body body, String mimeType) throws MessagingException {
        if (mimeType != null) {
            setHeader("Content-Type", body instanceof TextBody ? mimeType + "; charset=utf-8" : mimeType);
        }
        setBody(body);
    }

    @Override
    public Body getBody() {
        return mBody;
    }

    @Override
    public void setBody(Body body) {
        mBody = body;
    }

    @Override
    public String[] getHeader(String name) {
        return mHeader.getHeader(name);
    }

    @Override
    public void setHeader(String name, String value) {
        mHeader.setHeader(name, value);
    }

    @Override
    public String getContentType() {
        String contentType = mHeader.getFirstHeader("Content-Type");
        return contentType == null ? "text/plain" : contentType;
    }

    @Override
    public String getDisposition() {
        return mHeader.getFirstHeader("Content-Disposition");
    }

    @Override
    public String getContentId() {
        String contentId = mHeader.getFirstHeader("Content-ID");
        return contentId == null ? null : contentId.replaceAll("^<|>$", "");
    }

    @Override
    public String getMimeType() {
        return MimeUtility.getHeaderParameter(getContentType(), null);
    }
}
