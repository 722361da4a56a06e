package com.evledex.thinkmail.lib.netdisk.response;

import java.io.Serializable;
import java.util.List;

/**
 * Thinkdrive 文件列表返回
 */
public class GetUserDiskFileListRsp extends BaseNetDiskResponse<GetUserDiskFileListRsp> {
    private static final long serialVersionUID = 1L;

    private Var var;

    public Var getVar() {
        return var;
    }

    public static class Var implements Serializable {
        private static final long serialVersionUID = 1L;

        private List<UserDiskFileInfo> resultList;
        private int recordCount;

        public List<UserDiskFileInfo> getResultList() {
            return resultList;
        }

        public int getRecordCount() {
            return recordCount;
        }
    }

    public static class UserDiskFileInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        private String appFileId;
        private String parentId;
        private String fileName;
        private int fileType;
        private long fileSize;
        private long uploadSize;
        private long version;
        private String usn;
        private String createDate;

        public String getAppFileId() {
            return appFileId;
        }

        public String getParentId() {
            return parentId;
        }

        public String getFileName() {
            return fileName;
        }

        public int getFileType() {
            return fileType;
        }

        public long getFileSize() {
            return fileSize;
        }

        public long getUploadSize() {
            return uploadSize;
        }

        public long getVersion() {
            return version;
        }

        public String getUsn() {
            return usn;
        }

        public String getCreateDate() {
            return createDate;
        }
    }
}
