package com.evledex.thinkmail.lib.mail.store;

import android.content.Context;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.httpmail.control.GetAllFolersControl.HttpFolder;
import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.lib.mail.Flag;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.mail.FetchProfile;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.internet.MimeBodyPart;
import com.evledex.thinkmail.lib.mail.internet.MimeMessage;
import com.evledex.thinkmail.lib.mail.internet.MimeMultipart;
import com.evledex.thinkmail.lib.mail.internet.MimeUtility;
import com.evledex.thinkmail.lib.mail.internet.TextBody;
import com.evledex.thinkmail.lib.provider.EmailProvider;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.suning.SNEmail.R;

import cn.evledex.library.util.FileUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An account's mail kept on the device, in an SQLite database of its own.
 */
public class LocalStore {

    /** An attachment of a kept message: its name, size and type, and where its file is once downloaded. */
    public static class LocalAttachmentBodyPart extends MimeBodyPart {
        private final String mName;
        private final long mSize;
        private Uri mUri;
        /** The id the attachment provider keeps its content under; 0 while it is not kept. */
        private long mAttachmentId;

        public LocalAttachmentBodyPart(String name, long size) {
            mName = name;
            mSize = size;
            setHeader("Content-Type", MimeUtility.getMimeTypeByExtension(name));
            setHeader("Content-Disposition", "attachment; filename=\"" + name + "\"");
        }

        public String getName() {
            return mName;
        }

        public long getSize() {
            return mSize;
        }

        /** The downloaded file, or null before the download. */
        public Uri getUri() {
            return mUri;
        }

        public long getAttachmentId() {
            return mAttachmentId;
        }
    }

    /** A message kept on the device: its local id, folder, preview and attachment count. */
    public static class LocalMessage extends MimeMessage {
        transient long mId;
        transient long mRootId;
        transient LocalFolder mFolder;
        transient int mAttachmentCount;

        @Override
        public long getId() {
            return mId;
        }

        @Override
        public LocalFolder getFolder() {
            return mFolder;
        }

        /** The local id of the first message of its conversation; 0 for subscription mail. */
        public long getRootId() {
            return mRootId;
        }

        /** The text the view shows of the message. */
        public String getTextForDisplay() {
            return getPreview();
        }

        @Override
        public boolean hasAttachments() {
            return mAttachmentCount > 0;
        }
    }

    /** A message as the HTTP mail server lists it; Gson fills it from the reply's fields. */
    public static class HttpMimeMessage extends LocalMessage {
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
        private int[] label;
        private int denyForward;

        public void setMid(String mid) {
            this.mid = mid;
        }

        @Override
        public String getUid() {
            return mid;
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

        @Override
        public Address[] getFrom() {
            return Address.unpack(from);
        }

        @Override
        public Address[] getRecipients(RecipientType type) {
            return Address.unpack(type == RecipientType.TO ? to : type == RecipientType.CC ? cc : null);
        }

        @Override
        public Date getSentDate() {
            return new Date(receiveDate);
        }

        /**
         * SEEN and FLAGGED follow the server's flags, X_DOWNLOADED_FULL whether the content is
         * kept; the others are kept on the message.
         */
        @Override
        public boolean isSet(Flag flag) {
            if (flag == Flag.X_DOWNLOADED_FULL) {
                return content != null;
            } else if (flag == Flag.SEEN && flags != null) {
                return flags.read == 0;
            } else if (flag == Flag.FLAGGED && flags != null) {
                return flags.starFlag == 1;
            }
            return super.isSet(flag);
        }

        @Override
        public String getPreview() {
            return content;
        }

        /**
         * Gives the message a body of its text and its attachments, as the server lists them
         * (a JSON array of fileName and fileSize).
         */
        void setAttachments(String json) {
            MimeMultipart body = new MimeMultipart();
            try {
                body.addBodyPart(new MimeBodyPart(new TextBody(content), "text/html"));
                JSONArray files = new JSONArray(json);
                for (int i = 0; i < files.length(); i++) {
                    JSONObject file = files.getJSONObject(i);
                    body.addBodyPart(new LocalAttachmentBodyPart(file.getString("fileName"), file.optLong("fileSize")));
                }
                setBody(body);
            } catch (Exception e) {
                // a list that can't be read leaves the message without its attachments
            }
        }

        /** 1 when the sender forbids forwarding the message. */
        @Override
        public int getDenyForward() {
            return denyForward;
        }

        @Override
        public String getTextForDisplay() {
            return content;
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

    /** A message's flags on the HTTP mail server: read is 1 while unread, the others 1 for set. */
    public static class HttpFlags {
        private int read;
        private int starFlag;
        private int taskFlag;
        private int attached;
        private int subscription;

        public int getRead() {
            return read;
        }

        public void setRead(int read) {
            this.read = read;
        }

        public int getStarFlag() {
            return starFlag;
        }

        public void setStarFlag(int starFlag) {
            this.starFlag = starFlag;
        }

        public int getTaskFlag() {
            return taskFlag;
        }

        public void setTaskFlag(int taskFlag) {
            this.taskFlag = taskFlag;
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
        private final String fid;
        private final long id;
        private FolderClass displayClass;

        LocalFolder(Cursor cursor) {
            name = cursor.getString(0);
            displayName = cursor.getString(1);
            type = cursor.getInt(2);
            messageCount = cursor.getInt(3);
            unreadCount = cursor.getInt(4);
            fid = cursor.getString(5);
            id = cursor.getLong(6);
            displayClass = loadDisplayClass();
        }

        /** The display class is kept in the account's settings by the folder's name, so it outlives a new folder list. */
        private String displayClassKey() {
            return account.getUuid() + "." + name + ".displayMode";
        }

        private FolderClass loadDisplayClass() {
            String value = Preferences.getPreferences(context).getStorage().getString(displayClassKey(), null);
            return value == null ? FolderClass.NO_CLASS : FolderClass.valueOf(value);
        }

        @Override
        public FolderClass getDisplayClass() {
            return displayClass;
        }

        public void setDisplayClass(FolderClass displayClass) {
            this.displayClass = displayClass;
        }

        /** Keeps the folder's display class. */
        public void save() throws MessagingException {
            Preferences.getPreferences(context).getStorage().edit().putString(displayClassKey(), displayClass.name()).commit();
        }

        @Override
        public void refresh(Preferences preferences) throws MessagingException {
            displayClass = loadDisplayClass();
        }

        /** The server's own folders (type 1) come first. */
        @Override
        public boolean isInTopGroup() {
            return type == 1;
        }

        @Override
        public Account getAccount() {
            return account;
        }

        @Override
        public long getId() {
            return id;
        }

        /** The folder's id on the server. */
        public String getFid() {
            return fid;
        }

        @Override
        public String getName() {
            return name;
        }

        public String getDisplayName() {
            return displayName;
        }

        @Override
        public int getType() {
            return type;
        }

        public int getMessageCount() {
            return messageCount;
        }

        @Override
        public HttpMimeMessage getMessage(String uid) {
            HttpMimeMessage message = LocalStore.this.getMessage(uid);
            return message != null && name.equals(message.getFolder() == null ? null : message.getFolder().getName())
                    ? message : null;
        }

        /** Reads nothing more: the store reads each message whole. */
        public void fetch(Message[] messages, FetchProfile profile, MessagingListener listener) {
        }

        @Override
        public int getUnreadMessageCount() {
            return unreadCount;
        }
    }

    private static final String FOLDER_COLUMNS = "name, display_name, type, message_count, unread_count, fid, id";

    private final Context context;
    private final Account account;
    private final String databaseName;
    private final SQLiteOpenHelper helper;

    private LocalStore(Account account, Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.account = account;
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
            return new String(FileUtil.readBytes(context.getResources().openRawResource(R.raw.localstore_schema)),
                    "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException("The local store schema can't be read", e);
        }
    }

    /** The account's folders, in the order the server listed them. */
    public List<LocalFolder> getPersonalNamespaces(boolean forceListAll) {
        List<LocalFolder> folders = new ArrayList<LocalFolder>();
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT " + FOLDER_COLUMNS + " FROM folders ORDER BY id", null);
        try {
            while (cursor.moveToNext()) {
                folders.add(new LocalFolder(cursor));
            }
        } finally {
            cursor.close();
        }
        return folders;
    }

    /** The kept folder with this name, or null. */
    public LocalFolder getFolder(String name) {
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT " + FOLDER_COLUMNS + " FROM folders WHERE name = ?", new String[] { name });
        try {
            return cursor.moveToFirst() ? new LocalFolder(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /** Takes the label (a contacts folder of type 5) with this local id off every message. */
    public void removeMessagesLabel(long id) {
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT fid FROM folders WHERE id = ?",
                new String[] { String.valueOf(id) });
        String fid;
        try {
            if (!cursor.moveToFirst()) {
                return;
            }
            fid = cursor.getString(0);
        } finally {
            cursor.close();
        }
        helper.getWritableDatabase().execSQL("UPDATE messages SET labels = REPLACE(labels, ?, '') WHERE labels LIKE ?",
                new Object[] { ";" + fid + ";", "%;" + fid + ";%" });
    }

    /** The account's database, for the provider's queries. */
    public SQLiteDatabase getDatabase() {
        return helper.getReadableDatabase();
    }

    /** The name of the inbox, whatever its id on the server. */
    public static final String INBOX = "INBOX";
    private static final String INBOX_FID = "1";

    /** The server id of the folder with this name; null when there is no such folder. */
    public String getFolderFid(String name) {
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT fid FROM folders WHERE name = ?",
                new String[] { name });
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Replaces the kept folders with the server's list, each named as the server names it; the inbox is named INBOX. */
    public void saveFolders(HttpFolder[] folders) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("folders", null, null);
            for (HttpFolder folder : folders) {
                ContentValues values = new ContentValues();
                values.put("name", INBOX_FID.equals(folder.fid) ? INBOX : folder.name);
                values.put("fid", folder.fid);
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
        if (store == null || store.context != context.getApplicationContext()) {
            store = new LocalStore(account, context);
            STORES.put(account.getUuid(), store);
        }
        return store;
    }

    private static final String MESSAGE_COLUMNS =
            "uid, folder, subject, sender, to_list, cc_list, date, size, read, star, task, content, id, "
            + "attachment_count, subscription, attachments";

    /** Keeps the messages of a folder, replacing what was kept of each but its content. */
    public void saveMessages(String folder, HttpMimeMessage[] messages) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (HttpMimeMessage message : messages) {
                ContentValues values = new ContentValues();
                values.put("uid", message.mid);
                values.put("folder", folder);
                values.put("subject", message.subject);
                values.put("sender", message.from);
                values.put("to_list", message.to);
                values.put("cc_list", message.cc);
                values.put("date", message.receiveDate);
                values.put("size", message.size);
                values.put("read", message.flags == null ? 0 : message.flags.read);
                values.put("star", message.flags == null ? 0 : message.flags.starFlag);
                values.put("task", message.flags == null ? 0 : message.flags.taskFlag);
                values.put("attachment_count", message.flags == null ? 0 : message.flags.attached);
                values.put("labels", labelIds(message.label));
                values.put("subscription", message.flags == null ? 0 : message.flags.subscription);
                if (db.update("messages", values, "uid = ?", new String[] { message.mid }) == 0) {
                    db.insert("messages", null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange();
    }

    /** Tells the lists reading the provider that the account's messages changed. */
    void notifyChange() {
        context.getContentResolver().notifyChange(EmailProvider.getNotifyUri(account.getUuid()), null);
    }

    /** Label ids as the store keeps them: ";id;;id;". */
    static String labelIds(int[] labels) {
        StringBuilder sb = new StringBuilder();
        if (labels != null) {
            for (int label : labels) {
                sb.append(';').append(label).append(';');
            }
        }
        return sb.toString();
    }

    /** Keeps the attachment list the server gave for a message (a JSON array). */
    public void saveAttachments(String uid, String json) {
        ContentValues values = new ContentValues();
        values.put("attachments", json);
        helper.getWritableDatabase().update("messages", values, "uid = ?", new String[] { uid });
    }

    /** Keeps a message's content. */
    public void saveContent(String uid, String content) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        helper.getWritableDatabase().update("messages", values, "uid = ?", new String[] { uid });
        notifyChange();
    }

    /** The kept messages of a folder, newest first. */
    public List<HttpMimeMessage> getMessages(String folder) {
        return queryMessages("folder = ? ORDER BY date DESC", folder);
    }

    /** The kept message with this uid, or null. */
    public HttpMimeMessage getMessage(String uid) {
        List<HttpMimeMessage> messages = queryMessages("uid = ?", uid);
        return messages.isEmpty() ? null : messages.get(0);
    }

    /** When the oldest kept message of the folder was received; 0 when none is kept. */
    public long getOldestDate(String folder) {
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT MIN(date) FROM messages WHERE folder = ?",
                new String[] { folder });
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private List<HttpMimeMessage> queryMessages(String where, String arg) {
        List<HttpMimeMessage> messages = new ArrayList<HttpMimeMessage>();
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT " + MESSAGE_COLUMNS + " FROM messages WHERE " + where, new String[] { arg });
        try {
            while (cursor.moveToNext()) {
                HttpMimeMessage message = new HttpMimeMessage();
                message.mid = cursor.getString(0);
                message.fid = cursor.getString(1);
                message.subject = cursor.getString(2);
                message.from = cursor.getString(3);
                message.to = cursor.getString(4);
                message.cc = cursor.getString(5);
                message.receiveDate = cursor.getLong(6);
                message.size = cursor.getLong(7);
                message.flags = new HttpFlags();
                message.flags.read = cursor.getInt(8);
                message.flags.starFlag = cursor.getInt(9);
                message.flags.taskFlag = cursor.getInt(10);
                message.content = cursor.getString(11);
                message.mId = cursor.getLong(12);
                message.mAttachmentCount = cursor.getInt(13);
                message.mFolder = getFolder(message.fid);
                message.mRootId = cursor.getInt(14) == 1 ? 0 : getThreadRoot(message.mid);
                if (cursor.getString(15) != null) {
                    message.setAttachments(cursor.getString(15));
                }
                messages.add(message);
            }
        } finally {
            cursor.close();
        }
        return messages;
    }

    /** Deletes the account's database. */
    public void delete() {
        synchronized (LocalStore.class) {
            STORES.values().remove(this);
        }
        helper.close();
        context.deleteDatabase(databaseName);
    }

    /** The name of the folder with this server id, or null. */
    public String getFolderName(String fid) {
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT name FROM folders WHERE fid = ?",
                new String[] { fid });
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The uids of the messages with these local ids. */
    public List<String> getUids(List<Long> ids) {
        List<String> uids = new ArrayList<String>();
        for (Long id : ids) {
            List<String> found = strings("SELECT uid FROM messages WHERE id = ?", String.valueOf(id));
            uids.addAll(found);
        }
        return uids;
    }

    private List<String> strings(String sql, String... args) {
        List<String> values = new ArrayList<String>();
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return values;
    }

    /** Sets or clears a flag: SEEN and FLAGGED are kept as the server keeps them. */
    public void setFlag(List<String> uids, Flag flag, boolean set) {
        ContentValues values = new ContentValues();
        if (flag == Flag.SEEN) {
            values.put("read", set ? 0 : 1);
        } else if (flag == Flag.FLAGGED) {
            values.put("star", set ? 1 : 0);
        } else {
            return;
        }
        update(uids, values);
    }

    private void update(List<String> uids, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        for (String uid : uids) {
            db.update("messages", values, "uid = ?", new String[] { uid });
        }
        notifyChange();
    }

    public void moveMessages(List<String> uids, String folder) {
        ContentValues values = new ContentValues();
        values.put("folder", folder);
        update(uids, values);
    }

    public void deleteMessages(List<String> uids) {
        SQLiteDatabase db = helper.getWritableDatabase();
        for (String uid : uids) {
            db.delete("messages", "uid = ?", new String[] { uid });
        }
        notifyChange();
    }

    /**
     * SQL that holds when the messages a and b have one subject but for the "Re:", "Fw:", "Fwd:" or "AW:" that a
     * reply or forward puts before it: the subjects of one conversation.
     */
    public static String sameSubject(String a, String b) {
        return subjectOf(a) + " IS " + subjectOf(b);
    }

    private static String subjectOf(String message) {
        String s = message + ".subject";
        return "ltrim(CASE WHEN " + s + " LIKE 'Fwd:%' THEN substr(" + s + ", 5) WHEN " + s + " LIKE 'Re:%' OR " + s
                + " LIKE 'Fw:%' OR " + s + " LIKE 'AW:%' THEN substr(" + s + ", 4) ELSE " + s + " END)";
    }

    /** A conversation's root: the local id of the first message of its folder with its subject (sameSubject). */
    public long getThreadRoot(String uid) {
        List<String> root = strings("SELECT MIN(t.id) FROM messages t, messages m WHERE m.uid = ? "
                + "AND t.folder = m.folder AND " + sameSubject("t", "m"), uid);
        return root.isEmpty() || root.get(0) == null ? 0 : Long.parseLong(root.get(0));
    }

    /** The messages of the folder in the conversation with this root, newest first. */
    public HttpMimeMessage[] getMessagesInThread(long rootId, String folder) {
        List<HttpMimeMessage> messages = new ArrayList<HttpMimeMessage>();
        for (String uid : strings("SELECT t.uid FROM messages t, messages r WHERE r.id = ? AND t.folder = ? "
                + "AND " + sameSubject("t", "r") + " ORDER BY t.date DESC", String.valueOf(rootId), folder)) {
            messages.add(getMessage(uid));
        }
        return messages.toArray(new HttpMimeMessage[messages.size()]);
    }

    /** The local ids of every message of the conversations with these roots. */
    public List<Long> getThreadMessageIds(List<Long> rootIds) {
        List<Long> ids = new ArrayList<Long>();
        for (Long root : rootIds) {
            for (String id : strings("SELECT t.id FROM messages t, messages r WHERE r.id = ? "
                    + "AND t.folder = r.folder AND " + sameSubject("t", "r"), String.valueOf(root))) {
                ids.add(Long.valueOf(id));
            }
        }
        return ids;
    }

    /** The labels with these ids (";id;;id;"), each as id, name and colour number. */
    public ArrayList<HashMap<String, String>> getMessageLabels(String labelIds) {
        ArrayList<HashMap<String, String>> labels = new ArrayList<HashMap<String, String>>();
        if (labelIds == null) {
            return labels;
        }
        for (String fid : labelIds.split(";")) {
            if (fid.length() == 0) {
                continue;
            }
            Cursor cursor = helper.getReadableDatabase().rawQuery(
                    "SELECT display_name FROM folders WHERE fid = ?", new String[] { fid });
            try {
                if (cursor.moveToFirst()) {
                    HashMap<String, String> label = new HashMap<String, String>();
                    label.put("id", fid);
                    label.put("name", cursor.getString(0));
                    label.put("color", String.valueOf(labels.size() % 6));
                    labels.add(label);
                }
            } finally {
                cursor.close();
            }
        }
        return labels;
    }

    private String column(String column, String uid) {
        List<String> values = strings("SELECT " + column + " FROM messages WHERE uid = ?", uid);
        return values.isEmpty() ? null : values.get(0);
    }

    /** The message's labels; type and fid name the folder it is listed in, which doesn't matter here. */
    public ArrayList<HashMap<String, String>> getMessageLabel(String uid, int type, long fid) {
        return getMessageLabels(column("labels", uid));
    }

    /** The labels of the conversation's messages, each once. */
    public ArrayList<HashMap<String, String>> getThreadMessageLabels(int threadId, int type, long fid) {
        StringBuilder ids = new StringBuilder();
        for (String labels : threadColumn("labels", threadId)) {
            for (String id : labels == null ? new String[0] : labels.split(";")) {
                if (id.length() > 0 && ids.indexOf(";" + id + ";") < 0) {
                    ids.append(';').append(id).append(';');
                }
            }
        }
        return getMessageLabels(ids.toString());
    }

    private List<String> threadColumn(String column, int threadId) {
        return strings("SELECT t." + column + " FROM messages t, messages r WHERE r.id = ? "
                + "AND t.folder = r.folder AND " + sameSubject("t", "r"), String.valueOf(threadId));
    }

    public void clearMessagesLabel(ArrayList<String> uids) {
        updateMessagesLabel(uids, "");
    }

    /** Gives the messages these labels (";id;;id;") instead of theirs. */
    public void updateMessagesLabel(ArrayList<String> uids, String labelIds) {
        ContentValues values = new ContentValues();
        values.put("labels", labelIds);
        update(uids, values);
    }

    /** The message's to-do state: 0 none, 1 to do, 2 done. */
    public int getMessageTodoStatus(String uid, int type, long fid) {
        String task = column("task", uid);
        return task == null ? 0 : Integer.parseInt(task);
    }

    /** The conversation's to-do state: that of its first message with one. */
    public int getThreadMessageTodoStatus(int threadId, int type, long fid) {
        for (String task : threadColumn("task", threadId)) {
            if (task != null && !"0".equals(task)) {
                return Integer.parseInt(task);
            }
        }
        return 0;
    }

    /** Whether the message has a reminder: 1 set, 0 not. */
    public int getMessageReminder(String uid, int type, long fid) {
        String reminder = column("reminder", uid);
        return reminder == null ? 0 : Integer.parseInt(reminder);
    }

    public int getThreadMessageReminder(int threadId, int type, long fid) {
        for (String reminder : threadColumn("reminder", threadId)) {
            if (reminder != null && !"0".equals(reminder)) {
                return Integer.parseInt(reminder);
            }
        }
        return 0;
    }

    public void updateMessageTodoStatus(ArrayList<String> uids, int status) {
        ContentValues values = new ContentValues();
        values.put("task", status);
        update(uids, values);
    }

    public void updateMessageReminderStatus(ArrayList<String> uids, int status) {
        ContentValues values = new ContentValues();
        values.put("reminder", status);
        update(uids, values);
    }

    /** How many subscription messages are unread. */
    public int getUnReadCountSubscribe() {
        List<String> count = strings("SELECT COUNT(*) FROM messages WHERE subscription = 1 AND read = 1");
        return Integer.parseInt(count.get(0));
    }

    /** The newest subscription messages, at most count of them. */
    public List<HttpMimeMessage> getTopMessageData(int count) {
        List<HttpMimeMessage> messages = new ArrayList<HttpMimeMessage>();
        for (String uid : strings("SELECT uid FROM messages WHERE subscription = 1 ORDER BY date DESC LIMIT ?",
                String.valueOf(count))) {
            messages.add(getMessage(uid));
        }
        return messages;
    }
}
