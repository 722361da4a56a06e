package com.evledex.thinkmail.lib.mail;

/**
 * An entry of a folder listing: a local file or folder (path = its absolute path), or a drive
 * file or folder (path = its id on the drive, with the drive's type, the file's version and size).
 */
public class CustomFile {

    /** type: 0 folder, 1 file */
    private final String path;
    private final String name;
    private final int type;
    private final String diskType;
    private int version;
    private int size;

    public CustomFile(String path, String name, int type) {
        this(path, name, type, null);
    }

    public CustomFile(String path, String name, int type, String diskType) {
        this.path = path;
        this.name = name;
        this.type = type;
        this.diskType = diskType;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getDiskType() {
        return diskType;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean isDirectory() {
        return type == 0;
    }
}
