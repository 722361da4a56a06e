package cn.evledex.common.http.filetransfer;

import cn.evledex.common.http.filetransfer.interfaces.IFileTransferManager;
import cn.evledex.common.http.filetransfer.manager.FileTransferManager;

/** Hands out the one transfer manager of the process, so every screen hears every download. */
public class FileTransferFactory {

    private static IFileTransferManager fileTransferManager = null;

    public static synchronized IFileTransferManager getFileTransferManager() {
        if (fileTransferManager == null) {
            fileTransferManager = new FileTransferManager();
        }
        return fileTransferManager;
    }
}
