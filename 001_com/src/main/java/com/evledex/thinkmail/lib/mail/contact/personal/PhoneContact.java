package com.evledex.thinkmail.lib.mail.contact.personal;

/** A device contact as the sync with the server tracks it (the PhoneContact table). */
public class PhoneContact {

    public static final String TABLE_CREATE_SQL = "CREATE TABLE PhoneContact (contactID INTEGER PRIMARY KEY, "
            + "first_name TEXT, isNew INTEGER DEFAULT 0, isUpdated INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0)";

    private int contactID;

    public int getContactID() {
        return contactID;
    }

    public void setContactID(int contactID) {
        this.contactID = contactID;
    }
}
