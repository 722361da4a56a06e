package com.evledex.thinkmail.lib.helper;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

/**
 * Looks up the names the device's contacts give to mail addresses.
 */
public class Contacts {

    private static Contacts sInstance;

    private final Context mContext;

    private Contacts(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized Contacts getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new Contacts(context);
        }
        return sInstance;
    }

    /** The display name of the contact with this mail address, or null. */
    public String getNameForAddress(String address) {
        if (address == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    new String[] { ContactsContract.Contacts.DISPLAY_NAME },
                    ContactsContract.CommonDataKinds.Email.DATA + " = ?", new String[] { address }, null);
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
