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
            byte[] bytes = mBody.getBytes("UTF-8");
            if ("quoted-printable".equalsIgnoreCase(mEncoding)) {
                writeQuotedPrintable(bytes, out);
            } else {
                out.write(bytes);
            }
        }
    }

    private static void writeQuotedPrintable(byte[] bytes, OutputStream out) throws IOException {
        final String hex = "0123456789ABCDEF";
        int lineLength = 0;
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            if (b == '\r' && i + 1 < bytes.length && bytes[i + 1] == '\n') {
                continue;
            }
            if (b == '\n') {
                out.write('\r');
                out.write('\n');
                lineLength = 0;
                continue;
            }
            boolean lineEnd = i + 1 == bytes.length || bytes[i + 1] == '\n'
                    || (bytes[i + 1] == '\r' && i + 2 < bytes.length && bytes[i + 2] == '\n');
            boolean literal = (b >= 33 && b <= 126 && b != '=') || ((b == ' ' || b == '\t') && !lineEnd);
            int width = literal ? 1 : 3;
            if (lineLength + width > 75) {
                out.write('=');
                out.write('\r');
                out.write('\n');
                lineLength = 0;
            }
            if (literal) {
                out.write(b);
            } else {
                out.write('=');
                out.write(hex.charAt(b >> 4));
                out.write(hex.charAt(b & 0x0f));
            }
            lineLength += width;
        }
    }

    public void setComposedMessageLength(Integer length) {
        mComposedMessageLength = length;
    }

    public void setComposedMessageOffset(Integer offset) {
        mComposedMessageOffset = offset;
    }
}
