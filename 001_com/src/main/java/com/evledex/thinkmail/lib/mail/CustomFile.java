package com.evledex.thinkmail.lib.mail;

import java.io.File;

/**
 * One entry of the file chooser: a local file or folder, or an entry of the drive (its path then
 * holds the drive's id of it).
 */
public class CustomFile {

    /** The type of a folder; 1 is a file. */
    public static final int TYPE_DIRECTORY = 0;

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
        if (type != TYPE_DIRECTORY && path != null) {
            size = (int) new File(path).length();
        }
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

    public int getSize() {
        return size;
    }

    public boolean isDirectory() {
        return type == TYPE_DIRECTORY;
    }
}
