package com.evledex.thinkmail.lib.netdisk.response;

import java.io.Serializable;

/**
 * 139 网盘 disk:fileListPage / disk:search 返回
 */
public class FileListPageRsp extends BaseNetDiskResponse<FileListPageRsp> {
    private static final long serialVersionUID = 1L;

    private Var var;

    public Var getVar() {
        return var;
    }

    public static class Var implements Serializable {
        private static final long serialVersionUID = 1L;

        private int directoryCount;
        private int fileCount;
        private int totalSize;
        private FileListPageItem[] files;

        public int getDirectoryCount() {
            return directoryCount;
        }

        public int getFileCount() {
            return fileCount;
        }

        public int getTotalSize() {
            return totalSize;
        }

        public FileListPageItem[] getFiles() {
            return files;
        }
    }

    public static class FileListPageItem implements Serializable {
        private static final long serialVersionUID = 1L;

        private String type;
        private String id;
        private String name;
        private String createTime;
        private FileInfo file;

        public String getType() {
            return type;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCreateTime() {
            return createTime;
        }

        public FileInfo getFile() {
            return file;
        }
    }

    public static class FileInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        private long fileSize;

        public long getFileSize() {
            return fileSize;
        }
    }
}
