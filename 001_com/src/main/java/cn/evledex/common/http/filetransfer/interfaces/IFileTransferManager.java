package cn.evledex.common.http.filetransfer.interfaces;

import android.content.Context;

import cn.evledex.common.http.asynchttp.interfaces.IHttpRequestCancelListener;
import cn.evledex.common.http.filetransfer.db.model.FileTransfer;

/** Downloads files into local folders, one record per transfer, and tells its listeners. */
public interface IFileTransferManager {

    void setDbPath(Context context, String dbPath);

    void addDownloadListener(IDownloadListener listener);

    void removeDownloadListener(IDownloadListener listener);

    FileTransfer findTransferInfoById(int transferId);

    FileTransfer findTransferInfo(String fileId, String localFileDir, String fileName, int transferType);

    boolean isFileTransfering(int transferType, int transferId);

    /** @return the download's id */
    int download(Context context, String url, String fileId, String localFileDir, String fileName, String title,
            int priority);

    void stopDownload(int downloadId, IHttpRequestCancelListener cancelListener);
}
