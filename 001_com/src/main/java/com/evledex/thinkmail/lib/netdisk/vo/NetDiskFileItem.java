package com.evledex.thinkmail.lib.netdisk.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 网盘文件/文件夹, 也用于本地文件夹
 */
public class NetDiskFileItem implements Parcelable {

    private String id;
    /** 0 文件, 1 文件夹 */
    private int type;
    private String name;
    private String createTime;
    private long fileSize;
    private long fileVersion;
    private String creatorUsn;

    public NetDiskFileItem() {
    }

    private NetDiskFileItem(Parcel in) {
        id = in.readString();
        type = in.readInt();
        name = in.readString();
        createTime = in.readString();
        fileSize = in.readLong();
        fileVersion = in.readLong();
        creatorUsn = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getFileVersion() {
        return fileVersion;
    }

    public void setFileVersion(long fileVersion) {
        this.fileVersion = fileVersion;
    }

    public String getCreatorUsn() {
        return creatorUsn;
    }

    public void setCreatorUsn(String creatorUsn) {
        this.creatorUsn = creatorUsn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(createTime);
        dest.writeLong(fileSize);
        dest.writeLong(fileVersion);
        dest.writeString(creatorUsn);
    }

    public static final Creator<NetDiskFileItem> CREATOR = new Creator<NetDiskFileItem>() {
        @Override
        public NetDiskFileItem createFromParcel(Parcel in) {
            return new NetDiskFileItem(in);
        }

        @Override
        public NetDiskFileItem[] newArray(int size) {
            return new NetDiskFileItem[size];
        }
    };
}
