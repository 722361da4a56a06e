package com.evledex.thinkmail.lib.mail.contact.LocalContact.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;

/** A contact of the device's address book, one per mail address, with its spelling for the index. */
public class LocalContact extends MailContact {

    private int id;
    private boolean isUserInput;
    private String firstLetter;
    private String pinyin;

    public LocalContact(String name, String email) {
        super(name, email);
    }

    public LocalContact(String name, String email, String phone) {
        super(name, email, phone);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmail() {
        return getAddress();
    }

    public void setEmail(String email) {
        setAddress(email);
    }

    public boolean isUserInput() {
        return isUserInput;
    }

    public void setIsUserInput(boolean isUserInput) {
        this.isUserInput = isUserInput;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    /** Keeps the contact a phone-book one when it travels to the detail screen. */
    @Override
    public void writeDataToParcel(Parcel dest, int flags) {
        super.writeDataToParcel(dest, flags);
        dest.writeInt(id);
        dest.writeString(firstLetter);
        dest.writeString(pinyin);
    }

    public static final Parcelable.Creator<LocalContact> CREATOR = new Parcelable.Creator<LocalContact>() {
        @Override
        public LocalContact createFromParcel(Parcel source) {
            LocalContact contact = new LocalContact(source.readString(), source.readString(), source.readString());
            contact.id = source.readInt();
            contact.firstLetter = source.readString();
            contact.pinyin = source.readString();
            return contact;
        }

        @Override
        public LocalContact[] newArray(int size) {
            return new LocalContact[size];
        }
    };
}
