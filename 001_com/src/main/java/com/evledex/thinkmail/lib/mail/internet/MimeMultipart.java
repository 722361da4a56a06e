package com.evledex.thinkmail.lib.mail.internet;

import com.evledex.thinkmail.lib.mail.BodyPart;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.Multipart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/** A multipart body: its parts between boundary lines. */
public class MimeMultipart extends Multipart {

    private final String mBoundary = "----=_Part_" + UUID.randomUUID().toString().replace("-", "");

    public MimeMultipart() {
        setSubType("mixed");
    }

    /** Sets the subtype, such as "alternative" or "mixed". */
    public void setSubType(String subType) {
        mContentType = "multipart/" + subType + "; boundary=\"" + mBoundary + "\"";
    }

    @Override
    public InputStream getInputStream() throws MessagingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            writeTo(out);
        } catch (IOException e) {
            throw new MessagingException("The multipart can't be written", e);
        }
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        for (BodyPart part : mParts) {
            out.write(("--" + mBoundary + "\r\n").getBytes("UTF-8"));
            out.write(("Content-Type: " + part.getContentType() + "\r\n").getBytes("UTF-8"));
            for (String name : new String[] { "Content-Disposition", "Content-ID", "Content-Transfer-Encoding" }) {
                for (String value : part.getHeader(name)) {
                    out.write((name + ": " + value + "\r\n").getBytes("UTF-8"));
                }
            }
            out.write("\r\n".getBytes("UTF-8"));
            if (part.getBody() != null) {
                part.getBody().writeTo(out);
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + mBoundary + "--\r\n").getBytes("UTF-8"));
    }
}
