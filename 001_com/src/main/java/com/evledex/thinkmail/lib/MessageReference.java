package com.evledex.thinkmail.lib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Points at one message of a list: its account, folder and uid, with what the list showed of it
 * (senders, subject, date, read) and where it stands in the list, so a message view can step
 * through the list it was opened from.
 */
public class MessageReference implements Parcelable {

    public String accountUuid;
    public String folderName;
    public String uid;
    /** The thread's root id when the row stands for a conversation, else null or "0". */
    public String threadId;
    /** The message's local id (as a number), when known. */
    public String messageId;
    public String fromList;
    public String toList;
    public String ccList;
    public String subject;
    public long date;
    public boolean haveRead;
    /**
     * 1 when the row is in a conversation, else 0, as the message view's previous/next read it
     * (the row the search list opens carries its thread root here, 0 for a subscription row).
     */
    public int isInThread;
    public int currentCur;
    public int totalSize;
    /** The position the user clicked in the list. */
    public int clickIndex;
    /** The references of the whole list the message was opened from. */
    public ArrayList<MessageReference> preData;

    public MessageReference() {
    }

    private MessageReference(Parcel in) {
        accountUuid = in.readString();
        folderName = in.readString();
        uid = in.readString();
        threadId = in.readString();
        messageId = in.readString();
        fromList = in.readString();
        toList = in.readString();
        ccList = in.readString();
        subject = in.readString();
        date = in.readLong();
        haveRead = in.readInt() == 1;
        isInThread = in.readInt();
        currentCur = in.readInt();
        totalSize = in.readInt();
        clickIndex = in.readInt();
        if (in.readInt() == 1) {
            preData = in.createTypedArrayList(CREATOR);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MessageReference)) {
            return false;
        }
        MessageReference other = (MessageReference) o;
        return same(accountUuid, other.accountUuid) && same(folderName, other.folderName) && same(uid, other.uid);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        return (accountUuid + "/" + folderName + "/" + uid).hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountUuid);
        dest.writeString(folderName);
        dest.writeString(uid);
        dest.writeString(threadId);
        dest.writeString(messageId);
        dest.writeString(fromList);
        dest.writeString(toList);
        dest.writeString(ccList);
        dest.writeString(subject);
        dest.writeLong(date);
        dest.writeInt(haveRead ? 1 : 0);
        dest.writeInt(isInThread);
        dest.writeInt(currentCur);
        dest.writeInt(totalSize);
        dest.writeInt(clickIndex);
        dest.writeInt(preData == null ? 0 : 1);
        if (preData != null) {
            dest.writeTypedList(preData);
        }
    }

    public static final Parcelable.Creator<MessageReference> CREATOR = new Parcelable.Creator<MessageReference>() {
        @Override
        public MessageReference createFromParcel(Parcel in) {
            return new MessageReference(in);
        }

        @Override
        public MessageReference[] newArray(int size) {
            return new MessageReference[size];
        }
    };
}
