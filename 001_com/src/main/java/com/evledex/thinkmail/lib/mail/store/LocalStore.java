package com.evledex.thinkmail.lib.mail.store;

import android.content.Context;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.httpmail.control.GetAllFolersControl.HttpFolder;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.suning.SNEmail.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An account's mail kept on the device, in an SQLite database of its own.
 */
public class LocalStore {

    /** A message as the HTTP mail server lists it; Gson fills it from the reply's fields. */
    public static class HttpMimeMessage {
        private String mid;
        private String fid;
        private String subject;
        private String from;
        private String to;
        private String cc;
        private long receiveDate;
        private long size;
        private HttpFlags flags;
        private String content;

        public void setMid(String mid) {
            this.mid = mid;
        }

        public String getMid() {
            return mid;
        }

        public String getFid() {
            return fid;
        }

        public String getSubject() {
            return subject;
        }

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }

        public String getCc() {
            return cc;
        }

        /** When the server received it, in milliseconds. */
        public long getReceiveDate() {
            return receiveDate;
        }

        public long getSize() {
            return size;
        }

        public HttpFlags getHttpFlags() {
            return flags;
        }

        /** The body, when the message was read with its content. */
        public String getContent() {
            return content;
        }
    }

    /** A message's flags on the HTTP mail server, 1 for set. */
    public static class HttpFlags {
        private int read;
        private int starFlag;
        private int taskFlag;

        public int getRead() {
            return read;
        }

        public void setRead(int read) {
            this.read = read;
        }

        public int getStarFlag() {
            return starFlag;
        }

        public int getTaskFlag() {
            return taskFlag;
        }
    }

    /** A message's id with its flags and labels, as the server lists new mail. */
    public static class Mid {
        public String mid;
        public HttpFlags flags;
        public int[] label;
    }

    private static final Map<String, LocalStore> STORES = new HashMap<String, LocalStore>();

    /** The version of the schema in res/raw/localstore_schema.sql. */
    private static final int DB_VERSION = 1;

    /** A folder kept on the device. */
    public class LocalFolder extends Folder {
        private final String name;
        private final String displayName;
        private final int type;
        private final int messageCount;
        private final int unreadCount;

        LocalFolder(Cursor cursor) {
            name = cursor.getString(0);
            displayName = cursor.getString(1);
            type = cursor.getInt(2);
            messageCount = cursor.getInt(3);
            unreadCount = cursor.getInt(4);
        }

        @Override
        public String getName() {
            return name;
        }

        public String getDisplayName() {
            return displayName;
        }

        public int getType() {
            return type;
        }

        public int getMessageCount() {
            return messageCount;
        }

        public int getUnreadMessageCount() {
            return unreadCount;
        }
    }

    private final Context context;
    private final String databaseName;
    private final SQLiteOpenHelper helper;

    private LocalStore(Account account, Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.databaseName = account.getUuid() + ".db";
        this.helper = new SQLiteOpenHelper(this.context, databaseName, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String statement : readSchema().split(";")) {
                    if (statement.trim().length() > 0) {
                        db.execSQL(statement);
                    }
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    private String readSchema() {
        try {
            InputStream in = context.getResources().openRawResource(R.raw.localstore_schema);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException("The local store schema can't be read", e);
        }
    }

    /** The account's folders, in the order the server listed them. */
    public List<LocalFolder> getPersonalNamespaces(boolean forceListAll) {
        List<LocalFolder> folders = new ArrayList<LocalFolder>();
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT name, display_name, type, message_count, unread_count FROM folders ORDER BY id", null);
        try {
            while (cursor.moveToNext()) {
                folders.add(new LocalFolder(cursor));
            }
        } finally {
            cursor.close();
        }
        return folders;
    }

    /** Replaces the kept folders with the server's list. */
    public void saveFolders(HttpFolder[] folders) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("folders", null, null);
            for (HttpFolder folder : folders) {
                ContentValues values = new ContentValues();
                values.put("name", folder.fid);
                values.put("display_name", folder.name);
                values.put("type", folder.type);
                values.put("message_count", folder.stats == null ? 0 : folder.stats.messageCount);
                values.put("unread_count", folder.stats == null ? 0 : folder.stats.unreadMessageCount);
                db.insert("folders", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static synchronized LocalStore getInstance(Account account, Context context) throws MessagingException {
        LocalStore store = STORES.get(account.getUuid());
        if (store == null) {
            store = new LocalStore(account, context);
            STORES.put(account.getUuid(), store);
        }
        return store;
    }

    /** Deletes the account's database. */
    public void delete() {
        synchronized (LocalStore.class) {
            STORES.values().remove(this);
        }
        helper.close();
        context.deleteDatabase(databaseName);
    }
}
