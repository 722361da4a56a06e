package cn.evledex.common.http.filetransfer.manager;

import android.content.Context;

import cn.evledex.common.http.asynchttp.AsyncHttpResponseHandler;
import cn.evledex.common.http.asynchttp.RequestParams;
import cn.evledex.common.http.asynchttp.interfaces.IHttpRequestCancelListener;
import cn.evledex.common.http.filetransfer.db.model.FileTransfer;
import cn.evledex.common.http.filetransfer.interfaces.IDownloadListener;
import cn.evledex.common.http.filetransfer.interfaces.IFileTransferManager;
import cn.evledex.common.http.filetransfer.vo.RequestHolder;
import cn.evledex.common.http.values.TransferStatus;
import cn.evledex.common.http.values.TransferType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads through the DownloadManager queue (GET of the url into localFileDir/fileName), keeps a
 * record of every transfer of this run and tells the listeners of each step.
 */
public class FileTransferManager implements IFileTransferManager {

    private final Map<Integer, FileTransfer> transfers = new ConcurrentHashMap<Integer, FileTransfer>();
    private final List<IDownloadListener> downloadListeners = new CopyOnWriteArrayList<IDownloadListener>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    @Override
    public void setDbPath(Context context, String dbPath) {
    }

    @Override
    public void addDownloadListener(IDownloadListener listener) {
        if (listener != null && !downloadListeners.contains(listener)) {
            downloadListeners.add(listener);
        }
    }

    @Override
    public void removeDownloadListener(IDownloadListener listener) {
        downloadListeners.remove(listener);
    }

    @Override
    public FileTransfer findTransferInfoById(int transferId) {
        return transfers.get(transferId);
    }

    @Override
    public FileTransfer findTransferInfo(String fileId, String localFileDir, String fileName, int transferType) {
        FileTransfer found = null;
        for (FileTransfer transfer : transfers.values()) {
            if (transfer.getTransferType() == transferType && same(fileId, transfer.getFileId())
                    && same(localFileDir, transfer.getLocalFileDir()) && same(fileName, transfer.getFileName())
                    && (found == null || transfer.getId() > found.getId())) {
                found = transfer;
            }
        }
        return found;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public boolean isFileTransfering(int transferType, int transferId) {
        if (transferType == TransferType.download.getValue()) {
            return DownloadManager.isDownloading(transferId);
        }
        return UploadManager.isUploading(transferId);
    }

    @Override
    public int download(Context context, String url, String fileId, String localFileDir, String fileName,
            String title, int priority) {
        FileTransfer transfer = new FileTransfer();
        transfer.setId(nextId.getAndIncrement());
        transfer.setTransferType(TransferType.download.getValue());
        transfer.setUrl(url);
        transfer.setFileId(fileId);
        transfer.setLocalFileDir(localFileDir);
        transfer.setFileName(fileName);
        transfer.setTitle(title);
        transfer.setTransferStatus(TransferStatus.ready.getValue());
        transfers.put(transfer.getId(), transfer);

        RequestParams params = new RequestParams();
        params.setResponseHandler(new DownloadResponseHandler(transfer));
        RequestHolder requestHolder = new RequestHolder();
        requestHolder.setUrl(url);
        requestHolder.setDownloadParams(params);

        FileTransferTask task = new FileTransferTask();
        task.setContext(context);
        task.setTransferId(transfer.getId());
        task.setTransferType(TransferType.download.getValue());
        task.setTransferStatus(TransferStatus.ready.getValue());
        task.setPriority(priority);
        task.setRequestHolder(requestHolder);
        DownloadManager.addDownloadTask(task);
        return transfer.getId();
    }

    @Override
    public void stopDownload(int downloadId, IHttpRequestCancelListener cancelListener) {
        FileTransferTask task = DownloadManager.findDownloadTask(downloadId);
        if (task != null) {
            if (task.getTransferStatus() == TransferStatus.working.getValue()) {
                task.cancel(cancelListener);
            }
            DownloadManager.removeDownloadTask(downloadId);
        }
    }

    /** Writes the answer into the transfer's file and reports each step. */
    private class DownloadResponseHandler extends AsyncHttpResponseHandler {

        private final FileTransfer transfer;

        DownloadResponseHandler(FileTransfer transfer) {
            this.transfer = transfer;
        }

        @Override
        public void onResponse(HttpURLConnection connection) throws IOException {
            transfer.setFileSize(connection.getContentLength());
            transfer.setTransferedSize(0);
            transfer.setTransferStatus(TransferStatus.working.getValue());
            for (IDownloadListener listener : downloadListeners) {
                listener.onStartDownload(transfer.getId());
            }
            File dir = new File(transfer.getLocalFileDir());
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            InputStream in = connection.getInputStream();
            OutputStream out;
            try {
                out = new FileOutputStream(new File(dir, transfer.getFileName()));
            } catch (IOException e) {
                in.close();
                throw e;
            }
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (isCancelled()) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    transfer.setTransferedSize(transfer.getTransferedSize() + n);
                    for (IDownloadListener listener : downloadListeners) {
                        listener.onDownloading(transfer.getId(), transfer.getTransferedSize(), transfer.getFileSize());
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            transfer.setFileSize(transfer.getTransferedSize());
            transfer.setTransferStatus(TransferStatus.success.getValue());
            DownloadManager.removeDownloadTask(transfer.getId());
            for (IDownloadListener listener : downloadListeners) {
                listener.onDownloadSuccess(transfer.getId());
            }
        }

        @Override
        public void onFailure(int statusCode, String message) {
            transfer.setTransferStatus(TransferStatus.fail.getValue());
            DownloadManager.removeDownloadTask(transfer.getId());
            for (IDownloadListener listener : downloadListeners) {
                listener.onDownloadFail(transfer.getId(), statusCode, message);
            }
        }

        @Override
        public void onCancel() {
            if (transfer.getTransferStatus().intValue() == TransferStatus.working.getValue()) {
                transfer.setTransferStatus(TransferStatus.ready.getValue());
                for (IDownloadListener listener : downloadListeners) {
                    listener.onDownloadPause(transfer.getId());
                }
            }
        }
    }
}
