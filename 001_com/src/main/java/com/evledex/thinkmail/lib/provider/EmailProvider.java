package com.evledex.thinkmail.lib.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.store.LocalStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves the messages kept in an account's local store to the lists, as rows with the columns
 * of MessageColumns: content://AUTHORITY/account/&lt;uuid&gt;/messages (the selection and order
 * name those columns) and .../account/&lt;uuid&gt;/thread/&lt;root id&gt; (one conversation).
 */
public class EmailProvider extends ContentProvider {

    public static final String AUTHORITY = "com.suning.SNEmail.provider.email";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /** Sent when messages kept in a store change, so lists reload. */
    public static final String ACTION_CACHE_UPDATED = "EmailProviderCache.ACTION_CACHE_UPDATED";

    /** The columns of a message row. */
    public interface MessageColumns {
        String ID = "_id";
        String UID = "uid";
        String INTERNAL_DATE = "internal_date";
        String SUBJECT = "subject";
        String DATE = "date";
        String MESSAGE_ID = "message_id";
        String SENDER_LIST = "sender_list";
        String TO_LIST = "to_list";
        String CC_LIST = "cc_list";
        /** 1 when the message is read. */
        String READ = "read";
        String FLAGGED = "flagged";
        String ANSWERED = "answered";
        String FORWARDED = "forwarded";
        String ATTACHMENT_COUNT = "attachment_count";
        String FOLDER_ID = "folder_id";
        String PREVIEW = "preview";
        /** The id of the conversation's first message; 0 for subscription mail. */
        String THREAD_ROOT = "thread_root";
        String ACCOUNT_UUID = "account_uuid";
        String FOLDER_NAME = "folder_name";
        /** The to-do flag: 0 none, 1 to do, 2 done. */
        String TASK = "task";
        /** The message's label ids, ";id;;id;". */
        String LABELS = "labels";
        String THREAD_COUNT = "thread_count";
        String CONTENT = "content";
        String FOLDER_DISPLAY_NAME = "folder_display_name";
        /** The local id of the conversation's newest message. */
        String THREAD_NEWEST = "thread_newest";
    }

    private static final int MESSAGES = 1;
    private static final int THREAD = 2;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "account/*/messages", MESSAGES);
        MATCHER.addURI(AUTHORITY, "account/*/thread/#", THREAD);
    }

    /** A conversation: the messages of one folder with one subject, replies and forwards included. */
    private static final String SAME_THREAD = "FROM messages t WHERE t.folder = m.folder AND "
            + LocalStore.sameSubject("t", "m");

    private static final String MESSAGE_ROWS = "SELECT m.id AS _id, m.id AS id, m.uid AS uid, m.date AS internal_date, "
            + "m.subject AS subject, m.date AS date, m.id AS message_id, m.sender AS sender_list, "
            + "m.to_list AS to_list, m.cc_list AS cc_list, CASE WHEN m.read = 0 THEN 1 ELSE 0 END AS read, "
            + "m.star AS flagged, 0 AS answered, 0 AS forwarded, m.attachment_count AS attachment_count, "
            + "f.id AS folder_id, m.content AS preview, "
            + "CASE WHEN m.subscription = 1 THEN 0 ELSE (SELECT MIN(t.id) " + SAME_THREAD + ") END AS thread_root, "
            + "? AS account_uuid, m.folder AS folder_name, m.task AS task, m.labels AS labels, "
            + "(SELECT COUNT(*) " + SAME_THREAD + ") AS thread_count, m.content AS content, "
            + "f.display_name AS folder_display_name, (SELECT t.id " + SAME_THREAD
            + " ORDER BY t.date DESC LIMIT 1) AS thread_newest FROM messages m LEFT JOIN folders f ON f.name = m.folder";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        List<String> segments = uri.getPathSegments();
        String accountUuid = segments.get(1);
        Account account = Preferences.getPreferences(getContext()).getAccount(accountUuid);
        if (account == null) {
            return null;
        }
        List<String> args = new ArrayList<String>();
        args.add(accountUuid);
        StringBuilder where = new StringBuilder();
        if (match == THREAD) {
            where.append(MessageColumns.THREAD_ROOT).append(" = ?");
            args.add(segments.get(3));
        }
        if (selection != null && selection.length() > 0) {
            where.append(where.length() > 0 ? " AND (" : "(").append(selection).append(")");
            if (selectionArgs != null) {
                for (String arg : selectionArgs) {
                    args.add(arg);
                }
            }
        }
        StringBuilder sql = new StringBuilder("SELECT ");
        String[] columns = projection != null ? projection : new String[] { "*" };
        for (int i = 0; i < columns.length; i++) {
            sql.append(i == 0 ? "" : ", ").append(columns[i]);
        }
        sql.append(" FROM (").append(MESSAGE_ROWS).append(")");
        if (where.length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        sql.append(" ORDER BY ").append(sortOrder != null ? sortOrder : MessageColumns.DATE + " DESC");
        try {
            Cursor cursor = account.getLocalStore().getDatabase().rawQuery(sql.toString(),
                    args.toArray(new String[args.size()]));
            cursor.setNotificationUri(getContext().getContentResolver(), getNotifyUri(accountUuid));
            return cursor;
        } catch (MessagingException e) {
            return null;
        }
    }

    /** The URI that changes of the account's messages are told on. */
    public static Uri getNotifyUri(String accountUuid) {
        return Uri.withAppendedPath(CONTENT_URI, "account/" + accountUuid);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The message lists are read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The message lists are read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The message lists are read only");
    }
}
