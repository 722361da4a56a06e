package com.evledex.thinkmail.lib;

import java.util.ArrayList;

/**
 * The big files of one mail, with the first file's details.
 */
public class BigFilesInfos {

    private String chainUrl;
    private String fileName;
    private int fileSize;
    private String expiredDate;
    private ArrayList<BigFileInfo> infos;

    public String getChainUrl() {
        return chainUrl;
    }

    public void setChainUrl(String chainUrl) {
        this.chainUrl = chainUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public ArrayList<BigFileInfo> getInfos() {
        return infos;
    }

    public void setInfos(ArrayList<BigFileInfo> infos) {
        this.infos = infos;
    }
}
