package com.evledex.thinkmail.lib.mail.internet;

import com.evledex.thinkmail.lib.mail.Body;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/** A text body; composed messages note where the user's own text ends in it. */
public class TextBody implements Body {

    private final String mBody;
    private String mEncoding;
    private Integer mComposedMessageLength;
    private Integer mComposedMessageOffset;

    public TextBody(String body) {
        mBody = body;
    }

    public String getText() {
        return mBody;
    }

    @Override
    public void setEncoding(String encoding) {
        mEncoding = encoding;
    }

    public String getEncoding() {
        return mEncoding;
    }

    @Override
    public InputStream getInputStream() {
        try {
            return new ByteArrayInputStream(mBody == null ? new byte[0] : mBody.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        if (mBody != null) {
            out.write(mBody.getBytes("UTF-8"));
        }
    }

    public void setComposedMessageLength(Integer length) {
        mComposedMessageLength = length;
    }

    public void setComposedMessageOffset(Integer offset) {
        mComposedMessageOffset = offset;
    }
}
