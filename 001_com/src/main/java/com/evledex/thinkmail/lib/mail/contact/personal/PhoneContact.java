package com.evledex.thinkmail.lib.mail.contact.personal;

/**
 * 手机通讯录同步表 PhoneContact 的一行：系统联系人 id、名字，以及新增/修改/删除的同步标记。
 */
public class PhoneContact {

    public static final String TABLE_CREATE_SQL = "CREATE TABLE IF NOT EXISTS PhoneContact ("
            + "contactID INTEGER PRIMARY KEY, first_name TEXT, isNew INTEGER DEFAULT 0, "
            + "isUpdated INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0)";

    private int contactID;

    public int getContactID() {
        return contactID;
    }

    public void setContactID(int contactID) {
        this.contactID = contactID;
    }
}
