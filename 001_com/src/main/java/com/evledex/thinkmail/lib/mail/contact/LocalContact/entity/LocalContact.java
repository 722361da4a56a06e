package com.evledex.thinkmail.lib.mail.contact.LocalContact.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;

/**
 * 手机通讯录联系人（每个邮箱一条）
 */
public class LocalContact extends MailContact {

    private int id;
    private String email;
    private boolean isUserInput;
    private String firstLetter;
    private String pinyin;

    public LocalContact(String name, String email) {
        super(name, email);
        this.email = email;
    }

    public LocalContact(String name, String email, String phone) {
        super(name, email, phone);
        this.email = email;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    @Override
    public void writeDataToParcel(Parcel dest, int flags) {
        super.writeDataToParcel(dest, flags);
        dest.writeInt(id);
        dest.writeString(firstLetter);
        dest.writeString(pinyin);
        dest.writeByte((byte) (isUserInput ? 1 : 0));
    }

    public static final Parcelable.Creator<LocalContact> CREATOR = new Parcelable.Creator<LocalContact>() {
        @Override
        public LocalContact createFromParcel(Parcel source) {
            LocalContact contact = new LocalContact(source.readString(), source.readString(), source.readString());
            contact.id = source.readInt();
            contact.firstLetter = source.readString();
            contact.pinyin = source.readString();
            contact.isUserInput = source.readByte() != 0;
            return contact;
        }

        @Override
        public LocalContact[] newArray(int size) {
            return new LocalContact[size];
        }
    };
}
