package cn.evledex.common.http.mime.content;

import java.io.IOException;
import java.io.OutputStream;

/** One part of a multipart body: its type, name, encoding, length and bytes. */
public abstract class AbstractContentBody {

    private final String mimeType;

    public AbstractContentBody(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public abstract String getFilename();

    public abstract void writeTo(OutputStream out) throws IOException;

    public abstract String getCharset();

    public abstract String getTransferEncoding();

    public abstract long getContentLength();
}
