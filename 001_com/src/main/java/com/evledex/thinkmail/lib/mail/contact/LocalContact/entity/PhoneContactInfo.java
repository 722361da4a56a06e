package com.evledex.thinkmail.lib.mail.contact.LocalContact.entity;

import java.util.Map;

/** A contact as the device's address book has it: its name, phones and mail addresses. */
public class PhoneContactInfo {

    private int id;
    private String name;
    private Map<Integer, String> phones;
    private Map<Integer, String> emails;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<Integer, String> getPhones() {
        return phones;
    }

    public void setPhones(Map<Integer, String> phones) {
        this.phones = phones;
    }

    public Map<Integer, String> getEmails() {
        return emails;
    }

    public void setEmails(Map<Integer, String> emails) {
        this.emails = emails;
    }
}
