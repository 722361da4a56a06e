package com.evledex.thinkmail.lib.mail.contact.personal;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;

import com.evledex.thinkmail.lib.provider.AddressProvider;

import java.util.ArrayList;

/**
 * 手机联系人同步的调试操作：在系统通讯录里新增、改名、删除联系人，或从本地同步表删除一行。
 */
public class ContactTest {

    /** 在系统通讯录里新增一个测试联系人 */
    public static void testInsert(Context context) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                        "test" + System.currentTimeMillis()).build());
        apply(context, ops);
    }

    /** 给系统通讯录里的联系人改名 */
    public static void testUpdate(Context context, int contactId) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection(ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                        new String[] { String.valueOf(contactId),
                                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE })
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                        "update" + System.currentTimeMillis()).build());
        apply(context, ops);
    }

    /** 从本地同步表 PhoneContact 删除这个联系人 */
    public static void testDeleteFromLoval(Context context, PhoneContact contact) {
        context.getContentResolver().delete(AddressProvider.CONTENT_URI_LOCAL_CONTACT, "contactID = ?",
                new String[] { String.valueOf(contact.getContactID()) });
    }

    /** 从系统通讯录删除这个联系人 */
    public static void testDeleteFromSys(Context context, PhoneContact contact) {
        context.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI,
                ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[] { String.valueOf(contact.getContactID()) });
    }

    private static void apply(Context context, ArrayList<ContentProviderOperation> ops) {
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            android.util.Log.e("ContactTest", String.valueOf(e));
        }
    }
}
