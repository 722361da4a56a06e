package com.evledex.thinkmail.lib.search;

import java.util.List;

/**
 * The state of a search on the server: which field the keyword is looked for in, whether the
 * footer offers a server search (the finish tag), the time older results are asked before, and
 * the address input's change/delete tags.
 */
public class SearchRemoteHelper {

    /** Sender, recipient, subject: the tab the keyword is looked for in; none for every field. */
    private final boolean[] mFields = new boolean[3];
    private boolean mFinishTag = true;
    private long mLastTime;
    private boolean mChangeTag;
    private boolean mDeleteTag;

    /**
     * Looks for the keyword in the field of the tab clicked (0 sender, 1 recipient, 2 subject); a
     * click on the tab already chosen goes back to every field, as the tabs do.
     */
    public void changeStatsByUIClickIndex(int index) {
        boolean chosen = !mFields[index];
        for (int i = 0; i < mFields.length; i++) {
            mFields[i] = chosen && i == index;
        }
    }

    /** Every field again, the footer offering a server search, no time bound. */
    public void reset() {
        for (int i = 0; i < mFields.length; i++) {
            mFields[i] = false;
        }
        mFinishTag = true;
        mLastTime = 0;
    }

    public boolean isFisish_tag() {
        return mFinishTag;
    }

    public void setFisish_tag(boolean finish) {
        mFinishTag = finish;
    }

    public long getLastTime() {
        return mLastTime;
    }

    public void setLastTime(long lastTime) {
        mLastTime = lastTime;
    }

    public boolean isChangeTag() {
        return mChangeTag;
    }

    public void setChangeTag(boolean changeTag) {
        mChangeTag = changeTag;
    }

    public boolean isDeleteTag() {
        return mDeleteTag;
    }

    public void setDeleteTag(boolean deleteTag) {
        mDeleteTag = deleteTag;
    }

    /**
     * The server's query string: keyword_sender_receiver_subject_unread_attachment, the flags
     * "true" or "false"; the filters are the items' selections (0 unread, 1 with attachment).
     */
    public String rebuildStats(String keyword, List<DataItem> filters) {
        boolean unread = filters != null && filters.size() > 0 && filters.get(0).select;
        boolean attachment = filters != null && filters.size() > 1 && filters.get(1).select;
        return keyword + "_" + mFields[0] + "_" + mFields[1] + "_" + mFields[2] + "_" + unread
                + "_" + attachment;
    }
}
