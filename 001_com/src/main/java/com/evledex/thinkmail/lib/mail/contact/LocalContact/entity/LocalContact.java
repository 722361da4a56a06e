package com.evledex.thinkmail.lib.mail.contact.LocalContact.entity;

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
}
