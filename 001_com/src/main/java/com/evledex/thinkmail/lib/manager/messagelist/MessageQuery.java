package com.evledex.thinkmail.lib.manager.messagelist;

import android.database.Cursor;

import com.evledex.thinkmail.lib.provider.EmailProvider.MessageColumns;

import java.util.Comparator;

/** The columns of the message lists, in the order the lists read them by index. */
public interface MessageQuery {

    String[] PROJECTION = new String[] {
            MessageColumns.ID,                  // 0
            MessageColumns.UID,                 // 1
            MessageColumns.INTERNAL_DATE,       // 2
            MessageColumns.SUBJECT,             // 3
            MessageColumns.DATE,                // 4
            MessageColumns.MESSAGE_ID,          // 5
            MessageColumns.SENDER_LIST,         // 6
            MessageColumns.TO_LIST,             // 7
            MessageColumns.CC_LIST,             // 8
            MessageColumns.READ,                // 9
            MessageColumns.FLAGGED,             // 10
            MessageColumns.ANSWERED,            // 11
            MessageColumns.FORWARDED,           // 12
            MessageColumns.ATTACHMENT_COUNT,    // 13
            MessageColumns.FOLDER_ID,           // 14
            MessageColumns.PREVIEW,             // 15
            MessageColumns.THREAD_ROOT,         // 16
            MessageColumns.ACCOUNT_UUID,        // 17
            MessageColumns.FOLDER_NAME,         // 18
            MessageColumns.TASK,                // 19
            MessageColumns.LABELS,              // 20
            MessageColumns.THREAD_COUNT,        // 21
    };

    int ID_COLUMN = 0;
    int DATE_COLUMN = 4;

    /** Orders rows newest first. */
    class DateComparator implements Comparator<Cursor> {
        @Override
        public int compare(Cursor a, Cursor b) {
            long dateA = a.getLong(DATE_COLUMN);
            long dateB = b.getLong(DATE_COLUMN);
            return dateA > dateB ? -1 : dateA < dateB ? 1 : 0;
        }
    }
}
