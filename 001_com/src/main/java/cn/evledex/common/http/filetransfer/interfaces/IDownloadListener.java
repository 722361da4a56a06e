package cn.evledex.common.http.filetransfer.interfaces;

/** Told of the progress of every download; called on the transfer's worker thread. */
public interface IDownloadListener {
    void onStartDownload(int downloadId);

    void onDownloading(int downloadId, long downloadedSize, long totalSize);

    void onDownloadSuccess(int downloadId);

    void onDownloadFail(int downloadId, int errorCode, String errorMessage);

    void onDownloadPause(int downloadId);
}
