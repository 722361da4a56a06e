package com.evledex.thinkmail.lib;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file attached to a mail being written: where it is read from, its name, size and type, or,
 * for a big file kept on the drive, the HTML of its download link.
 */
public class Attachment implements Parcelable {

    /** How far the name, size and content of the Uri are known. */
    public enum LoadingState {
        URI_ONLY, METADATA, COMPLETE
    }

    public Uri uri;
    public String name;
    public long size;
    public String contentType;
    public LoadingState state = LoadingState.URI_ONLY;
    public int loaderId;
    /** Set for a drive file: the mail carries htmlContent instead of the file. */
    public boolean isForHtml;
    public String htmlContent;

    public Attachment() {
    }

    private Attachment(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        name = in.readString();
        size = in.readLong();
        contentType = in.readString();
        state = LoadingState.values()[in.readInt()];
        loaderId = in.readInt();
        isForHtml = in.readInt() == 1;
        htmlContent = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeString(contentType);
        dest.writeInt(state.ordinal());
        dest.writeInt(loaderId);
        dest.writeInt(isForHtml ? 1 : 0);
        dest.writeString(htmlContent);
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
