package com.evledex.thinkmail.lib;

import android.content.Context;

import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.store.LocalStore;

/**
 * A folder as the screens list it: its name (which identifies it), the name shown, and its
 * unread count.
 */
public class FolderInfoHolder implements Comparable<FolderInfoHolder> {

    /** The name of the local folder that gathers the account's attachments. */
    public static final String ATTACHMENT_FOLDER_NAME = "ATTACHMENT_FOLDER";

    public String name;
    public String displayName;
    public Folder folder;
    public int unreadMessageCount = -1;
    /** Set for the folders the app makes up itself, which the server doesn't keep. */
    public boolean isForLocal;

    public FolderInfoHolder() {
    }

    public FolderInfoHolder(Context context, LocalStore.LocalFolder folder, Account account) {
        populate(context, folder, account, folder.getUnreadMessageCount());
    }

    public void populate(Context context, Folder folder, Account account, int unreadCount) {
        this.name = folder.getName();
        this.folder = folder;
        this.displayName = getDisplayName(context, account, name);
        this.unreadMessageCount = unreadCount;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The name the server gives the folder; the folder's own name when the store doesn't know it. */
    public static String getDisplayName(Context context, Account account, String name) {
        try {
            LocalStore.LocalFolder folder = account.getLocalStore().getFolder(name);
            if (folder != null && folder.getDisplayName() != null) {
                return folder.getDisplayName();
            }
        } catch (MessagingException e) {
            // the name itself is shown
        }
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FolderInfoHolder && name != null && name.equals(((FolderInfoHolder) o).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public int compareTo(FolderInfoHolder o) {
        String s1 = this.name;
        String s2 = o.name;
        if (LocalStore.INBOX.equalsIgnoreCase(s1)) {
            return LocalStore.INBOX.equalsIgnoreCase(s2) ? 0 : -1;
        } else if (LocalStore.INBOX.equalsIgnoreCase(s2)) {
            return 1;
        }
        return String.valueOf(displayName).compareToIgnoreCase(String.valueOf(o.displayName));
    }
}
