package cn.evledex.common.http.asynchttp;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * The handler of an upload: writes the blocks of the file into the request and takes the answer.
 */
public abstract class UploadHttpResponseHandler extends AsyncHttpResponseHandler {

    /**
     * Writes blockSize bytes of the file from startOffset (-1: to its end); a failure to read
     * or write ends the upload as failed.
     */
    public void writeTo(OutputStream out, File file, long startOffset, long blockSize) {
        try {
            RandomAccessFile in = new RandomAccessFile(file, "r");
            try {
                in.seek(startOffset);
                long left = blockSize == -1 ? file.length() - startOffset : blockSize;
                byte[] buffer = new byte[8192];
                while (left > 0 && !isCancelled()) {
                    int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                    if (n < 0) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    left -= n;
                }
                out.flush();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            onFailure(-1, String.valueOf(e.getMessage()));
        }
    }
}
