package com.evledex.thinkmail.lib.helper;

import android.database.AbstractCursor;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Several sorted cursors (one per account) read as one, their rows merged in the comparator's
 * order; the _id column is made unique across them.
 */
public class MergeCursorWithUniqueId extends AbstractCursor {

    private final Cursor[] mCursors;
    /** For each merged row: the cursor it comes from and its position there. */
    private final List<int[]> mRows = new ArrayList<int[]>();
    private final String[] mColumnNames;
    private Cursor mCurrent;
    private int mCurrentIndex;

    public MergeCursorWithUniqueId(Cursor[] cursors, Comparator<Cursor> comparator) {
        mCursors = cursors;
        String[] names = new String[0];
        int[] next = new int[cursors.length];
        for (Cursor cursor : cursors) {
            if (cursor != null && names.length == 0) {
                names = cursor.getColumnNames();
            }
        }
        mColumnNames = names;
        while (true) {
            int best = -1;
            for (int i = 0; i < cursors.length; i++) {
                if (cursors[i] == null || next[i] >= cursors[i].getCount()) {
                    continue;
                }
                cursors[i].moveToPosition(next[i]);
                if (best < 0 || comparator.compare(cursors[i], cursors[best]) < 0) {
                    best = i;
                }
            }
            if (best < 0) {
                break;
            }
            mRows.add(new int[] { best, next[best]++ });
        }
    }

    @Override
    public boolean onMove(int oldPosition, int newPosition) {
        int[] row = mRows.get(newPosition);
        mCurrentIndex = row[0];
        mCurrent = mCursors[row[0]];
        return mCurrent.moveToPosition(row[1]);
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public String[] getColumnNames() {
        return mColumnNames;
    }

    @Override
    public String getString(int column) {
        return mCurrent.getString(column);
    }

    @Override
    public short getShort(int column) {
        return mCurrent.getShort(column);
    }

    @Override
    public int getInt(int column) {
        return mCurrent.getInt(column);
    }

    /** The _id column is the row's id in its cursor times the number of cursors plus the cursor's index. */
    @Override
    public long getLong(int column) {
        if ("_id".equals(mColumnNames[column])) {
            return mCurrent.getLong(column) * mCursors.length + mCurrentIndex;
        }
        return mCurrent.getLong(column);
    }

    @Override
    public float getFloat(int column) {
        return mCurrent.getFloat(column);
    }

    @Override
    public double getDouble(int column) {
        return mCurrent.getDouble(column);
    }

    @Override
    public boolean isNull(int column) {
        return mCurrent.isNull(column);
    }

    @Override
    public void close() {
        for (Cursor cursor : mCursors) {
            if (cursor != null) {
                cursor.close();
            }
        }
        super.close();
    }
}
