package com.evledex.thinkmail.lib.provider;

import android.content.Context;

import java.io.File;

/**
 * The attachments kept from the cloud for each account, in a cache folder per account.
 */
public class CloudAttachManager {

    private static CloudAttachManager instance;

    private final File root;

    private CloudAttachManager(Context context) {
        root = new File(context.getCacheDir(), "cloudattach");
    }

    public static synchronized CloudAttachManager getInstance(Context context) {
        if (instance == null || !instance.root.getParentFile().equals(context.getCacheDir())) {
            instance = new CloudAttachManager(context);
        }
        return instance;
    }

    /** Forgets every cloud attachment kept for the account. */
    public void clearAllCloudAttach(String accountUuid) {
        CloudMsgManager.deleteRecursive(new File(root, accountUuid));
    }
}
