package com.evledex.thinkmail;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's contacts provider as the tests fill it: contacts with a name, a mobile number
 * and an email address, read through ContactsContract's contacts, phones and emails.
 */
public class DeviceContacts extends ContentProvider {

    private static final List<String[]> CONTACTS = new ArrayList<String[]>();

    /** Empties the device's address book. */
    public static void clear() {
        CONTACTS.clear();
    }

    public static void add(String name, String phone, String email) {
        CONTACTS.add(new String[] { name, phone, email });
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath();
        if (path.startsWith("/contacts")) {
            MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME });
            for (int i = 0; i < CONTACTS.size(); i++) {
                cursor.addRow(new Object[] { i + 1, CONTACTS.get(i)[0] });
            }
            return cursor;
        }
        int id = Integer.parseInt(selection.substring(selection.indexOf('=') + 1).trim());
        String[] contact = CONTACTS.get(id - 1);
        boolean phones = path.startsWith("/data/phones");
        MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.Data.DATA1, ContactsContract.Data.DATA2 });
        cursor.addRow(new Object[] { phones ? contact[1] : contact[2],
                phones ? ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE : ContactsContract.CommonDataKinds.Email.TYPE_HOME });
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
