package com.evledex.thinkmail.lib.mail.contact.enterprises.model;

import android.os.Parcel;
import android.os.Parcelable;

/** An entry of an address book: a person or a department, with its row id. */
public abstract class Contact implements Parcelable {

    private int _id;

    public int get_id() {
        return _id;
    }

    public void set_id(int id) {
        this._id = id;
    }

    public abstract void writeDataToParcel(Parcel dest, int flags);

    /** The key lists sort entries by. */
    public abstract int getOrganizationId();

    public abstract String obtainPhone();

    public abstract String obtainName();

    public abstract String obtainEmail();
}
