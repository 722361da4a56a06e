package cn.evledex.common.http.filetransfer.manager;

import cn.evledex.common.http.asynchttp.UploadHttpResponseHandler;
import cn.evledex.common.http.mime.content.AbstractContentBody;

import java.io.File;
import java.io.OutputStream;

/**
 * <pre>
 *     usage : 
 *     1、断点续传文件内容体实现类
 * </pre>
 */
public class BlockStreamBody extends AbstractContentBody {

    /**
     * 文件内容
     */
    private File file = null;
    /**
     * 起始位置
     */
    private long startOffset = 0;
    /**
     * 总大小
     */
    private long totalSize = 0;
    /**
     * 断点续传回调
     */
    private UploadHttpResponseHandler uploadHttpResponseHandler = null;
    /**
     * 分块大小
     */
    private long blockSize = -1;
    
    /**
     * <pre>
     *     usage : 
     *     1、构造函数
     * </pre>
     * @param mimeType 指定部分的资源类型
     */
    public BlockStreamBody(final String mimeType) {
        super(mimeType);
    }

    /**
     * <pre>
     *     usage : 
     *     1、构造函数
     * </pre>
     * @param uploadHttpResponseHandler   断点续传回调
     * @param file  文件内容 
     * @param startOffset 起始位置
     * @param blockSize 分块大小
     */
    public BlockStreamBody(UploadHttpResponseHandler uploadHttpResponseHandler, File file, long startOffset, long blockSize) {
        // Chains to the MIME-type constructor, so a block built this way is always sent as
        // application/octet-stream.
        this("application/octet-stream");
        this.file = file;
        this.startOffset = startOffset;
        // The file length is read once here, so file must not be null. Later changes to the file's
        // size are not reflected in the content length.
        this.totalSize = file.length();
        this.uploadHttpResponseHandler = uploadHttpResponseHandler;
        this.blockSize = blockSize;
    }

    /**
     * <pre>
     *     usage : 
     *     1、获取文件名
     * </pre>
     * @return
     */
    @Override
    public String getFilename() {
        return this.file != null ? this.file.getName() : null;
    }

    /**
     * <pre>
     *     usage : 
     *     1、请求体写数据到指定流
     * </pre>
     * @param out 输出流
     */
    @Override
    public void writeTo(OutputStream out) {
        // Bytes reach the stream only through the handler, which receives the offset and block
        // size. With no handler nothing is written.
        if (uploadHttpResponseHandler != null) {
            uploadHttpResponseHandler.writeTo(out, this.file, this.startOffset, this.blockSize);
        }
    }

    /**
     * <pre>
     *     usage : 
     *     1、返回指定部分的字符编码
     * </pre>
     * @return
     */
    @Override
    public String getCharset() {
        return "UTF-8";
    }

    /**
     * <pre>
     *     usage : 
     *     1、返回指定部分的传输编码
     * </pre>
     * @return
     */
    @Override
    public String getTransferEncoding() {
        return "binary";
    }

    /**
     * <pre>
     *     usage : 
     *     1、返回指定部分文件大小
     * </pre>
     * @return
     */
    @Override
    public long getContentLength() {
        // A blockSize of -1 means "from startOffset to the end of the file". For example, a
        // 1000-byte file with offset 400 reports 600. Any other blockSize is reported unchanged.
        return blockSize == -1 ? totalSize - startOffset : blockSize;
    }
}
