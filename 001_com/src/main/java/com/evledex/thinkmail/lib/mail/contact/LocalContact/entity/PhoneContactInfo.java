package com.evledex.thinkmail.lib.mail.contact.LocalContact.entity;

import java.util.Map;

/**
 * 手机通讯录中的一个联系人：名字、号码和邮箱（按类型）
 */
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
