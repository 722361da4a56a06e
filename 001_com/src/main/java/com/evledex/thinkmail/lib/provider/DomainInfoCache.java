package com.evledex.thinkmail.lib.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

/** The mail domains the user has had mail from or to, kept for address completion. */
public class DomainInfoCache {

    private static final Uri CONTENT_URI = Uri.withAppendedPath(AddressProvider.CONTENT_HEAD_URI, "DomainInfo");

    private final Context mContext;

    public DomainInfoCache(Context context) {
        mContext = context;
    }

    /** Keeps the domain (such as "@example.com") once. */
    public void insert(String domain) {
        ContentValues values = new ContentValues();
        values.put("domain", domain);
        mContext.getContentResolver().insert(CONTENT_URI, values);
    }
}
