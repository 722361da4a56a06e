package com.evledex.thinkmail.lib;

import java.io.File;
import java.io.IOException;

/** Files the app keeps in its own folder on external storage. */
public class FileManage {

    /** The size past which the debug log is rotated, in bytes. */
    public static final long MAX_LENGTH = 1024 * 1024;

    /** The app's folder, ending in "/". */
    public static String getAppSDPath() {
        File dir = ThinkMailSDKManager.instance.getExternalFilesDir(null);
        if (dir == null) {
            dir = ThinkMailSDKManager.instance.getFilesDir();
        }
        return dir.getAbsolutePath() + "/";
    }

    /** The file at the path, created with its folders when it does not exist. */
    public static File createNewFile(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            file.createNewFile();
        }
        return file;
    }

    /** The file the chosen head icon is kept in, with its folder made. */
    public static File getAppCameraIconFile() throws IOException {
        return createNewFile(getAppSDPath() + "icon" + File.separator + "head.png");
    }
}
