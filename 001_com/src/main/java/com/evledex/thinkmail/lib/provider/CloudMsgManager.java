package com.evledex.thinkmail.lib.provider;

import android.content.Context;

import java.io.File;

/**
 * The messages kept from the cloud for each account, in a cache folder per account.
 */
public class CloudMsgManager {

    private static CloudMsgManager instance;

    private final File root;

    private CloudMsgManager(Context context) {
        root = new File(context.getCacheDir(), "cloudmsg");
    }

    public static synchronized CloudMsgManager getInstance(Context context) {
        if (instance == null || !instance.root.getParentFile().equals(context.getCacheDir())) {
            instance = new CloudMsgManager(context);
        }
        return instance;
    }

    /** Forgets every cloud message kept for the account. */
    public void clearAllCloudMsg(String accountUuid) {
        deleteRecursive(new File(root, accountUuid));
    }

    static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }
}
