package com.evledex.thinkmail.lib.netdisk.request;

import java.io.Serializable;
import java.util.List;

/**
 * Thinkdrive 获取下载地址请求
 */
public class DownloadReq extends BaseRequest<DownloadReq> {
    private static final long serialVersionUID = 1L;

    private String creatorUsn;
    private String diskType;
    private String downSource;
    private List<FileItem> fileIdList;

    public String getCreatorUsn() {
        return creatorUsn;
    }

    public void setCreatorUsn(String creatorUsn) {
        this.creatorUsn = creatorUsn;
    }

    public String getDiskType() {
        return diskType;
    }

    public void setDiskType(String diskType) {
        this.diskType = diskType;
    }

    public String getDownSource() {
        return downSource;
    }

    public void setDownSource(String downSource) {
        this.downSource = downSource;
    }

    public List<FileItem> getFileIdList() {
        return fileIdList;
    }

    public void setFileIdList(List<FileItem> fileIdList) {
        this.fileIdList = fileIdList;
    }

    public class FileItem implements Serializable {
        private static final long serialVersionUID = 1L;

        private String appFileId;
        private long fileVersion;

        public String getAppFileId() {
            return appFileId;
        }

        public void setAppFileId(String appFileId) {
            this.appFileId = appFileId;
        }

        public long getFileVersion() {
            return fileVersion;
        }

        public void setFileVersion(long fileVersion) {
            this.fileVersion = fileVersion;
        }
    }
}
