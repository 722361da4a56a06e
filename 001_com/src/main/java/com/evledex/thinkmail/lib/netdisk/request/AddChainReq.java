package com.evledex.thinkmail.lib.netdisk.request;

import java.io.Serializable;
import java.util.List;

/**
 * Thinkdrive 文件外链请求
 */
public class AddChainReq extends BaseRequest<AddChainReq> {
    private static final long serialVersionUID = 1L;

    private int comeFrom;
    private String diskType;
    private int chainFlag;
    private String overDate;
    private String chainPower;
    private int extCodeFlag;
    private List<FileItem> fileIdList;

    public int getComeFrom() {
        return comeFrom;
    }

    public void setComeFrom(int comeFrom) {
        this.comeFrom = comeFrom;
    }

    public String getDiskType() {
        return diskType;
    }

    public void setDiskType(String diskType) {
        this.diskType = diskType;
    }

    public int getChainFlag() {
        return chainFlag;
    }

    public void setChainFlag(int chainFlag) {
        this.chainFlag = chainFlag;
    }

    public String getOverDate() {
        return overDate;
    }

    public void setOverDate(String overDate) {
        this.overDate = overDate;
    }

    public String getChainPower() {
        return chainPower;
    }

    public void setChainPower(String chainPower) {
        this.chainPower = chainPower;
    }

    public int getExtCodeFlag() {
        return extCodeFlag;
    }

    public void setExtCodeFlag(int extCodeFlag) {
        this.extCodeFlag = extCodeFlag;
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
