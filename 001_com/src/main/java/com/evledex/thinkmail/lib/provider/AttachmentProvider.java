package com.evledex.thinkmail.lib.provider;

import android.net.Uri;

import com.evledex.thinkmail.lib.Account;

/** Names the attachments kept in an account's local store by content Uris. */
public class AttachmentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.suning.SNEmail.attachmentprovider");

    /** The Uri of the kept attachment with this id. */
    public static Uri getAttachmentUri(Account account, long id) {
        return CONTENT_URI.buildUpon().appendPath(account.getUuid()).appendPath(Long.toString(id)).build();
    }
}
