package com.evledex.thinkmail.lib.mail.contact.personal;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.evledex.thinkmail.lib.provider.AddressProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机联系人的本地同步：收到 refreshlocal 时读取系统通讯录，与 PhoneContact 表比较，
 * 新出现的联系人记为 isNew，改了名字的记为 isUpdated，系统里已没有的记为 isDeleted。
 */
public class LocalContactSyncService extends IntentService {

    public static final String ACTION_REFRESH_LOCAL = "com.evledex.thinkmail.contact.refreshlocal";

    public LocalContactSyncService() {
        super("LocalContactSyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_REFRESH_LOCAL.equals(intent.getAction())) {
            refreshLocal();
        }
    }

    private void refreshLocal() {
        ContentResolver resolver = getContentResolver();
        Map<Integer, String> device = new HashMap<Integer, String>();
        Cursor contacts = resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[] {
                ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
        if (contacts != null) {
            while (contacts.moveToNext()) {
                device.put(contacts.getInt(0), contacts.getString(1));
            }
            contacts.close();
        }
        Map<Integer, String> known = new HashMap<Integer, String>();
        Cursor rows = resolver.query(AddressProvider.CONTENT_URI_LOCAL_CONTACT, new String[] { "contactID",
                "first_name" }, null, null, null);
        if (rows != null) {
            while (rows.moveToNext()) {
                known.put(rows.getInt(0), rows.getString(1));
            }
            rows.close();
        }
        for (Map.Entry<Integer, String> contact : device.entrySet()) {
            ContentValues values = new ContentValues();
            values.put("first_name", contact.getValue());
            String[] id = new String[] { String.valueOf(contact.getKey()) };
            if (!known.containsKey(contact.getKey())) {
                values.put("contactID", contact.getKey());
                values.put("isNew", 1);
                resolver.insert(AddressProvider.CONTENT_URI_LOCAL_CONTACT, values);
            } else if (contact.getValue() != null && !contact.getValue().equals(known.get(contact.getKey()))) {
                values.put("isUpdated", 1);
                resolver.update(AddressProvider.CONTENT_URI_LOCAL_CONTACT, values, "contactID = ?", id);
            }
        }
        for (Integer contactId : known.keySet()) {
            if (!device.containsKey(contactId)) {
                ContentValues values = new ContentValues();
                values.put("isDeleted", 1);
                resolver.update(AddressProvider.CONTENT_URI_LOCAL_CONTACT, values, "contactID = ?",
                        new String[] { String.valueOf(contactId) });
            }
        }
    }
}
