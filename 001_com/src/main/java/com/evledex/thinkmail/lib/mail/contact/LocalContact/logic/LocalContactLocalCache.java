/*
 * Stores the contact list in a LocalContact table reached through a ContentResolver, at a URI made
 * of AddressProvider.CONTENT_HEAD_URI, a path separator and the table name. insert replaces the
 * whole table under a class-wide lock: it deletes every row, then bulk-inserts the given list.
 * query reads the rows back into new LocalContact objects, and CREATE_TAB_SQL gives the table's
 * schema. Errors in insert and query are written to a log file instead of being thrown, so callers
 * get no failure signal.
 */
package com.evledex.thinkmail.lib.mail.contact.LocalContact.logic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.evledex.thinkmail.lib.EvtLogUtil;
import com.evledex.thinkmail.lib.mail.contact.LocalContact.entity.LocalContact;
import com.evledex.thinkmail.lib.provider.AddressProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalContactLocalCache
{
    private final String tag = LocalContactLocalCache.class.getSimpleName();

    private Context      context;

    public static final String TABLE_NAME = "LocalContact";

    public class Field
    {
        public final static String name = "name";

        public final static String email = "email";

        public final static String isUserInput = "isUserInput";

        public final static String firstLetter = "firstLetter";

        public final static String pinyin = "pinyin";

        public final static String id = "id";

        public final static String phone = "phone";
    }

    /**
     * Static, so inserts from separate instances run one at a time; query and delAll do not take
     * it, so a query may see the table between the delete and the insert.
     */
    private final static Object LOCK = new Object();

    /**
     * Rows are unique on the pair (name, email); the id column exists, but insert never fills it
     * and query never reads it.
     */
    public static final String CREATE_TAB_SQL = "CREATE TABLE " +
                                                        TABLE_NAME +
                                                        " (" +
                                                        Field.name +
                                                        " TEXT," +
                                                        Field.email +
                                                        " TEXT," +
                                                        Field.isUserInput +
                                                        " INTEGER," +
                                                        Field.firstLetter +
                                                        " TEXT," +
                                                        Field.pinyin +
                                                        " TEXT," +
                                                        Field.id +
                                                        " INTEGER," +
                                                        Field.phone +
                                                        " TEXT," +
                                                        "primary key(" +
                                                        Field.name +
                                                        ", " +
                                                        Field.email +
                                                        "))";

    public LocalContactLocalCache(Context context)
    {
        this.context = context;
    }

    /**
     * 插入本地数据库,会清空之前的记录
     * 
     * @param lcs
     */
    public void insert(List<LocalContact> lcs)
    {
        synchronized (LOCK)
        {

            // Null or empty input returns before delAll, so an empty list never clears the stored
            // rows.
            if (lcs == null || lcs.isEmpty())
            {
                return;
            }

            try
            {
                // Deletion comes first; if bulkInsert then fails, the exception is only logged and
                // the table stays empty until the next successful insert.
                delAll();

                int size = lcs.size();
                ContentValues[] cvs = new ContentValues[size];
                for (int i = 0; i < size; i++)
                {
                    LocalContact lc = lcs.get(i);
                    ContentValues cv = new ContentValues();
                    cv.put(LocalContactLocalCache.Field.name, lc.getName());
                    cv.put(LocalContactLocalCache.Field.email, lc.getEmail());
                    // ContentValues holds this as a Boolean; query reads the column back as an int
                    // and treats any non-zero value as true.
                    cv.put(LocalContactLocalCache.Field.isUserInput,
                            lc.isUserInput());
                    cv.put(LocalContactLocalCache.Field.firstLetter,
                            lc.getFirstLetter());
                    cv.put(LocalContactLocalCache.Field.pinyin, lc.getPinyin());
                    cv.put(LocalContactLocalCache.Field.phone, lc.getPhone());
                    cvs[i] = cv;
                }

                ContentResolver cr = context.getContentResolver();
                String uriString = AddressProvider.CONTENT_HEAD_URI +
                                           File.separator +
                                           TABLE_NAME;
                Uri uri = Uri.parse(uriString);
                // bulkInsert returns the number of rows the provider reports as inserted; it is
                // only logged.
                int row = cr.bulkInsert(uri, cvs);
                Log.d(tag, "insert row" + row);
            } catch (Exception e)
            {
                EvtLogUtil.writeLogToFile(TABLE_NAME, "[insert]", "[insert error]" + e);
            }
        }

    }

    /**
     * Columns are looked up by name, so the projection order does not matter; the result is empty
     * when the table is empty or the query fails, and each entry's id stays unset.
     */
    public List<LocalContact> query()
    {
        List<LocalContact> list = new ArrayList<LocalContact>();
        try
        {
            Uri uri = obtainUri();
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(uri, new String[] {
                    Field.name, Field.email, Field.isUserInput,
                    Field.firstLetter, Field.pinyin, Field.phone }, null, null, null);

            while (cursor.moveToNext())
            {
                String name = cursor.getString(cursor.getColumnIndex(Field.name));
                String email = cursor.getString(cursor.getColumnIndex(Field.email));
                String phone = cursor.getString(cursor.getColumnIndex(Field.phone));
                boolean isUserInput = cursor.getInt(cursor.getColumnIndex(Field.isUserInput)) != 0;
                String firstLetter = cursor.getString(cursor.getColumnIndex(Field.firstLetter));
                String pinyin = cursor.getString(cursor.getColumnIndex(Field.pinyin));
                LocalContact lc = new LocalContact(name, email, phone);
                lc.setName(name);
                lc.setEmail(email);
                lc.setIsUserInput(isUserInput);
                lc.setFirstLetter(firstLetter);
                lc.setPinyin(pinyin);
                list.add(lc);
            }

            cursor.close();
        } catch (Exception e)
        {
            EvtLogUtil.writeLogToFile(TABLE_NAME, "[query]", "[query error]" + e);
        }
        return list;
    }

    /**
     * Not locked and not wrapped in try, so failures propagate to the caller; insert calls it
     * inside its own lock and try.
     */
    public void delAll()
    {
        Uri uri = obtainUri();
        ContentResolver cr = context.getContentResolver();
        cr.delete(uri, null, null);
    }

    /**
     * Builds the same URI string that insert composes inline, so the two must be changed together.
     */
    public Uri obtainUri()
    {
        String uriString = AddressProvider.CONTENT_HEAD_URI + File.separator + TABLE_NAME;
        return Uri.parse(uriString);
    }
}
