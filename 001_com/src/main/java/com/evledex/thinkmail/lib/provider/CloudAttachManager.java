package com.evledex.thinkmail.lib.provider;

import android.content.Context;

import com.evledex.thinkmail.lib.mail.CloudAttachInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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

    /**
     * The kept attachment of the account's cloud message with the info's name, its server file
     * id read from the file kept for it; null when none is kept.
     */
    public CloudAttachInfo queryOneCloudAttach(CloudAttachInfo info) {
        File kept = new File(new File(new File(root, info.getAccountUid()), String.valueOf(info.getCloudMsgid())),
                info.getName() + ".fileid");
        if (!kept.isFile()) {
            return null;
        }
        try {
            CloudAttachInfo found = new CloudAttachInfo();
            found.setAccountUid(info.getAccountUid());
            found.setCloudMsgid(info.getCloudMsgid());
            found.setName(info.getName());
            found.setFileId(new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8).trim());
            return found;
        } catch (IOException e) {
            return null;
        }
    }
}
