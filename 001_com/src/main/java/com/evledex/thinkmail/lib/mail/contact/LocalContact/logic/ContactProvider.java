/*
 * Reads all device contacts from the Android Contacts provider on an AsyncTask and delivers them
 * as PhoneContactInfo objects to a listener. For each contact row, obtainPhoneContactInfos runs
 * two further queries filtered by that contact's ID, one for phone numbers and one for email
 * addresses. It keeps only addresses that pass EmailAddressValidator. The flag given to loadInAsyn
 * decides whether the listener runs on the background thread or, through onPostExecute, on the
 * main thread.
 */
package com.evledex.thinkmail.lib.mail.contact.LocalContact.logic;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.evledex.thinkmail.lib.EmailAddressValidator;
import com.evledex.thinkmail.lib.mail.contact.LocalContact.entity.PhoneContactInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactProvider
{

    private final String     tag = ContactProvider.class.getSimpleName();
    private final Context context;

    public ContactProvider(Context context)
    {
        this.context = context;
    }

    /**
     * 
     * @param isCallBackInMainThread ,<code>true</code> if listener is called in main thread,false otherwise
     */
    public void loadInAsyn(ContactObtainCompleteListener
                                   listener, boolean isCallBackInMainThread)
    {
        // Each call starts a new task and a full read of the contacts; nothing is cached or shared
        // between calls.
        new ContactAsyncTask(listener, isCallBackInMainThread).execute();
    }

    // 得到手机通讯录联系人信息
    private List<PhoneContactInfo> obtainPhoneContactInfos()
    {
        ContentResolver cr = context.getContentResolver();

        List<PhoneContactInfo> pcis = new ArrayList<PhoneContactInfo>();

        // 获取手机联系人
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        while (cursor.moveToNext())
        {
            PhoneContactInfo ci = new PhoneContactInfo();

            // 获取联系人的姓名
            int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            String name = cursor.getString(nameIndex);
            ci.setName(name);
            // 获取联系人的ID
            int contactId = cursor.getInt(cursor.getColumnIndex((ContactsContract.Contacts._ID)));
            ci.setId(contactId);

            // 获取联系人的电话号码
            Cursor phoneNumbers = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);

            // Numbers are keyed by their TYPE, so when a contact has two numbers of the same type,
            // such as two mobile numbers, only the one read last is kept.
            Map<Integer, String> phones = new HashMap<Integer, String>();

            while (phoneNumbers.moveToNext())
            {
                String strPhoneNumber = phoneNumbers.getString(phoneNumbers.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                int type = phoneNumbers.getInt(phoneNumbers.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                phones.put(type, strPhoneNumber);
            }
            ci.setPhones(phones);

            // Both per-contact cursors are closed inside the loop, so at most one phone cursor and
            // one email cursor are open besides the outer contacts cursor.
            phoneNumbers.close();

            // 获取联系人的所有邮箱地址
            Map<Integer, String> eMap = new HashMap<Integer, String>();
            Cursor emails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId, null, null);
            EmailAddressValidator mEmailValidator = new EmailAddressValidator();
            while (emails.moveToNext())
            {
                String strEmail = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                // Addresses that fail validation are dropped, so a contact can end up with an
                // empty email map; emails follow the same keep-last rule per TYPE as phones.
                if (mEmailValidator.isValidAddressOnly(strEmail))
                {
                    int type = emails.getInt(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                    eMap.put(type, strEmail);
                }
            }
            emails.close();
            ci.setEmails(eMap);
            pcis.add(ci);

        }
        cursor.close();
        return pcis;
    }

    private class ContactAsyncTask extends AsyncTask<Void, Void, List<PhoneContactInfo>>
    {
        public ContactAsyncTask(ContactObtainCompleteListener
                                        listener, boolean isCallBackInMainThread)
        {
            this.listener = listener;
            this.isCallBackInMainThread = isCallBackInMainThread;
        }

        private ContactObtainCompleteListener listener;

        private boolean isCallBackInMainThread;

        @Override
        protected List<PhoneContactInfo> doInBackground(Void... params)
        {
            // With the main-thread flag, the list is returned so onPostExecute hands it over on
            // the main thread; otherwise the listener runs right here on the worker thread and
            // null is returned.
            if (isCallBackInMainThread)
            {
                return obtainPhoneContactInfos();
            } else
            {
                listener.onContactObtainComplete(obtainPhoneContactInfos());
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<PhoneContactInfo> result)
        {
            // A null result means the listener was already called in doInBackground, so it must
            // not be called a second time.
            if (result != null)
            {
                listener.onContactObtainComplete(result);
            }
        }
    }

    /**
     * 用来回调用于监听联系人后台加载完毕的接口
     */
    public interface ContactObtainCompleteListener
    {
        void onContactObtainComplete(List<PhoneContactInfo> pci);
    }
}
